// Stand-in for the host IDE platform's function callback.
package com.intellij.util

fun interface Function<Param, Result> {
    fun `fun`(param: Param): Result
}
