// Stand-in for the host IDE platform's sink that data providers fill: values now, or computed on request.
package com.intellij.openapi.actionSystem

interface DataSink {
    operator fun <T : Any> set(key: DataKey<T>, data: T?)

    fun <T : Any> lazy(key: DataKey<T>, data: () -> T?)
}
