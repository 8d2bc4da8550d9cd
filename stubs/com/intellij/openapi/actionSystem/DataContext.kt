// Stand-in for the host IDE platform's data context of an action.
package com.intellij.openapi.actionSystem

interface DataContext {
    fun getData(dataId: String): Any? = null
}
