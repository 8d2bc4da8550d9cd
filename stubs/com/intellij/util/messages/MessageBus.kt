// Stand-in for the host IDE platform's message bus: a publisher of a topic calls every subscriber.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
    constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)
}

class MessageBus {
    private val subscribers = ConcurrentHashMap<Topic<*>, CopyOnWriteArrayList<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <L : Any> syncPublisher(topic: Topic<L>): L =
        Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) return@newProxyInstance when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                else -> topic.toString()
            }
            subscribers[topic]?.forEach {
                try {
                    method.invoke(it, *(args ?: emptyArray()))
                }
                catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
            null
        } as L

    /**
     * The connection here is not Disposable and cannot be disconnected, so its subscriptions end
     * only with the parent, while the platform's connection can also be disposed on its own.
     */
    fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection(this, parentDisposable)

    internal fun <L : Any> subscribe(parent: Disposable, topic: Topic<L>, handler: L) {
        val list = subscribers.getOrPut(topic) { CopyOnWriteArrayList() }
        list.add(handler)
        Disposer.register(parent) { list.remove(handler) }
    }
}

class MessageBusConnection(private val bus: MessageBus, private val parent: Disposable) {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L) = bus.subscribe(parent, topic, handler)
}
