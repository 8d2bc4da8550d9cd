// Stand-in for the host IDE platform's set of shortcuts of an action.
package com.intellij.openapi.actionSystem

interface ShortcutSet {
    val shortcuts: List<Any>
}
