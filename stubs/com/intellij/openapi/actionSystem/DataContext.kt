// Stand-in for the host IDE platform's data context of an action: a context answers by key or by
// the key's name.
package com.intellij.openapi.actionSystem

interface DataContext {
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getData(key: DataKey<T>): T? = getData(key.name) as T?

    fun getData(dataId: String): Any? = null
}
