// Stand-in for the reactive protocol library's protocol: both sides of a session share its models
// in this process; an extension model is created on first request and announced on extensionCreated.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** A model that can hold extension models of its own. */
open class RdExtBase {
    internal var owner: Protocol? = null
    private val extensions = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T {
        var created: T? = null
        val extension = extensions.computeIfAbsent(clazz.java) { create().also { created = it } } as T
        created?.let { model ->
            val protocol = owner ?: this as Protocol
            (model as? RdExtBase)?.owner = protocol
            protocol.extensionCreated.fire(this to model)
        }
        return extension
    }
}

class Protocol(val name: String, val lifetime: Lifetime) : RdExtBase() {
    /** (parent, model) for each extension model created. */
    val extensionCreated = Signal<Pair<Any, Any>>()
}
