// Stand-in for the host IDE platform's client ids: which client the current code works for,
// kept per thread and carried into coroutines by asContextElement().
package com.intellij.codeWithMe

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

private val currentClientId = ThreadLocal<ClientId?>()

data class ClientId(val value: String) {
    companion object {
        val localId = ClientId("Host")
        val current: ClientId get() = currentClientId.get() ?: localId
        val currentOrNull: ClientId? get() = currentClientId.get()
        val isCurrentlyUnderLocalId: Boolean get() = current == localId

        fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T {
            val old = currentClientId.get()
            currentClientId.set(clientId)
            try {
                return action()
            }
            finally {
                currentClientId.set(old)
            }
        }
    }
}

private class ClientIdElement(val clientId: ClientId?) : ThreadContextElement<ClientId?> {
    companion object Key : CoroutineContext.Key<ClientIdElement>
    override val key get() = Key
    override fun updateThreadContext(context: CoroutineContext): ClientId? = currentClientId.get().also { currentClientId.set(clientId) }
    override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = currentClientId.set(oldState)
}

fun ClientId?.asContextElement(): CoroutineContext = ClientIdElement(this)
