// Stand-in for the host IDE platform's snapshot of the data a UI component has given.
package com.intellij.openapi.actionSystem

interface DataSnapshot {
    operator fun <T : Any> get(key: DataKey<T>): T?
}
