// Stand-in for the host IDE platform's typed data key.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
    companion object {
        @JvmStatic
        fun <T> create(name: String) = DataKey<T>(name)
    }
}
