// Stand-in for the reactive protocol library's calls and tasks: one side sets the handler, the
// other side starts the call, which runs that handler.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import kotlinx.coroutines.CompletableDeferred

sealed class RdTaskResult<out T> {
    class Success<out T>(val value: T) : RdTaskResult<T>()
    class Cancelled<out T> : RdTaskResult<T>()
    class Fault<out T>(val error: Throwable) : RdTaskResult<T>()
}

/** A result that is set once. */
class RdTask<T> {
    val result = Property<RdTaskResult<T>?>(null)
    private val deferred = CompletableDeferred<T>()

    fun set(value: T) {
        result.value = RdTaskResult.Success(value)
        deferred.complete(value)
    }

    fun setFault(error: Throwable) {
        result.value = RdTaskResult.Fault(error)
        deferred.completeExceptionally(error)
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
