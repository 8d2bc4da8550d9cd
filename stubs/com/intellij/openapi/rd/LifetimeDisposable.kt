// Stand-in for the host IDE platform's bridge between lifetimes and disposables.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A disposable that is disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(): Disposable = Disposer.newDisposable().also { d -> onTermination { Disposer.dispose(d) } }

/** A lifetime that ends when the disposable is disposed. */
fun Disposable.defineNestedLifetime(): LifetimeDefinition = LifetimeDefinition().also { def -> Disposer.register(this) { def.terminate() } }
