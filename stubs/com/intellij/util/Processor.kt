// Stand-in for the host IDE platform's processor callback.
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean
}
