// Stand-in for the host IDE platform's provider of data by data id.
package com.intellij.openapi.actionSystem

fun interface DataProvider {
    fun getData(dataId: String): Any?
}
