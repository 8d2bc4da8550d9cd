// Stand-in for the host IDE platform's extension points: the host registers extensions on a point
// and the code reads them back.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPointName<T : Any>(val name: String) {
    private val extensions = CopyOnWriteArrayList<T>()

    val extensionList: List<T> get() = extensions.toList()

    fun getExtensions(): List<T> = extensionList

    fun registerExtension(extension: T, parentDisposable: Disposable) {
        extensions.add(extension)
        Disposer.register(parentDisposable) { extensions.remove(extension) }
    }
}
