package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

/** Told when a session's protocol creates a model of type [TModel] on a parent of type [TParent]. */
interface AppExtListener<TParent : Any, TModel : Any> {
  fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, parent: TParent, model: TModel)

  companion object {
    val EP_NAME = ExtensionPointName<AppExtListener<*, *>>("com.jetbrains.rd.protocol.appExtListener")
  }
}

/** Hands each model that [protocol] creates to the listeners registered for its type, while [lifetime] lasts. */
fun bindAppExtListeners(lifetime: Lifetime, session: ClientAppSession, protocol: Protocol) {
  protocol.extensionCreated.advise(lifetime) { (parent, model) ->
    for (listener in AppExtListener.EP_NAME.extensionList) {
      // Listeners whose AppExtListener type arguments cannot be found are skipped.
      val (parentType, modelType) = typeArguments(listener.javaClass) ?: continue
      // Matches on erased classes, so a listener declared for List<String> gets any List.
      if (parentType.isInstance(parent) && modelType.isInstance(model)) {
        @Suppress("UNCHECKED_CAST")
        (listener as AppExtListener<Any, Any>).extensionCreated(lifetime, session, parent, model)
      }
    }
  }
}

private fun typeArguments(cl: Class<*>): Pair<Class<*>, Class<*>>? {
  // Only directly implemented interfaces are searched; otherwise the superclass chain is climbed,
  // null at the top.
  val type = cl.genericInterfaces.filterIsInstance<ParameterizedType>().firstOrNull { it.rawType == AppExtListener::class.java }
             ?: return cl.superclass?.let(::typeArguments)
  // A parameterized argument counts by its raw class, as isInstance needs a Class.
  val (parent, model) = type.actualTypeArguments.map { (it as? ParameterizedType)?.rawType ?: it }
  return Pair(parent as Class<*>, model as Class<*>)
}
