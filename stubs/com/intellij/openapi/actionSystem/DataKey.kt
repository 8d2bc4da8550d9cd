// Stand-in for the host IDE platform's typed data key.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
    fun `is`(dataId: String): Boolean = name == dataId

    @Suppress("UNCHECKED_CAST")
    fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

    companion object {
        @JvmStatic
        fun <T> create(name: String) = DataKey<T>(name)
    }
}
