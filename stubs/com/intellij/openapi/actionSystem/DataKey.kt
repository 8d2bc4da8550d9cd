// Stand-in for the host IDE platform's data keys: one key object per name.
package com.intellij.openapi.actionSystem

import java.util.concurrent.ConcurrentHashMap

class DataKey<T : Any> private constructor(val name: String) {
    fun `is`(dataId: String): Boolean = name == dataId

    fun getData(dataContext: DataContext): T? = dataContext.getData(this)

    companion object {
        private val keys = ConcurrentHashMap<String, DataKey<*>>()

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : Any> create(name: String): DataKey<T> = keys.computeIfAbsent(name) { DataKey<T>(it) } as DataKey<T>
    }
}
