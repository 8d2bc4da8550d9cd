// Stand-in for the host IDE platform's disposal tree: disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

    fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

    fun register(parent: Disposable, child: Disposable) = synchronized(this) {
        // A child registered on an already disposed parent is disposed at once here; the platform
        // throws instead.
        if (parent in disposed) dispose(child) else children.getOrPut(parent) { ArrayList() }.add(child)
    }

    fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

    fun dispose(disposable: Disposable) {
        val toDispose = synchronized(this) {
            if (!disposed.add(disposable)) return
            children.remove(disposable).orEmpty()
        }
        toDispose.asReversed().forEach { dispose(it) }
        disposable.dispose()
    }
}
