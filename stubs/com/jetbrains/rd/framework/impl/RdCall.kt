// Stand-in for the reactive protocol library's calls and tasks: one side sets the handler, the
// other side starts the call, which runs that handler.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CompletableDeferred

/** A result that is set once. */
class RdTask<T> {
    private val deferred = CompletableDeferred<T>()

    fun set(value: T) {
        deferred.complete(value)
    }

    suspend fun await(): T = deferred.await()
}

class RdCall<TReq, TRes> {
    private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

    fun set(handler: (TReq) -> TRes) {
        this.handler = { _, req -> handler(req) }
    }

    fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
        this.handler = { lifetime, req -> handler(lifetime, req).await() }
    }

    fun setSuspend(handler: suspend (Lifetime, TReq) -> TRes) {
        this.handler = handler
    }

    suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes {
        val h = handler ?: throw IllegalStateException("No handler is set on the other side of the call")
        return h(lifetime, request)
    }

    suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)
}
