// Stand-in for the host IDE platform's bridge from signals to coroutines: each value is handled in a
// coroutine on the EDT, under the client id that was current when the value came.
package com.intellij.openapi.rd.util

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun <T> ISource<T>.adviseSuspendPreserveClientId(lifetime: Lifetime, handler: suspend (T) -> Unit) =
    advise(lifetime) { value ->
        lifetime.coroutineScope.launch(Dispatchers.EDT + ClientId.currentOrNull.asContextElement()) { handler(value) }
    }
