// Stand-in for the host IDE platform's exception helpers.
package com.intellij.util

object ExceptionUtil {
    @JvmStatic
    fun getThrowableText(t: Throwable): String = t.stackTraceToString()
}
