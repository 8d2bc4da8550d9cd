// Stand-in for the host IDE platform's concurrent map over a collection.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun <T, R> Collection<T>.mapConcurrent(action: suspend (T) -> R): List<R> = coroutineScope {
    map { async { action(it) } }.awaitAll()
}
