// Stand-in for the host IDE platform: something that can be disposed.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}
