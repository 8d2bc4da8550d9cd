// Stand-in for the host IDE platform's component managers (application, project, client session):
// a service is created on first request, with its owner when its constructor takes one.
package com.intellij.openapi.components

import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import java.lang.reflect.InvocationTargetException

abstract class ComponentManager : UserDataHolderBase() {
    private val services = HashMap<Class<*>, Any>()
    /**
     * One scope is shared by all services here and is never cancelled; the platform scopes each
     * service separately.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())

    /** What a service's constructor may take besides the manager itself. */
    protected open fun injectables(): List<Any> = emptyList()

    fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = synchronized(services) { serviceClass.cast(services[serviceClass]) }

    fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
        getServiceIfCreated(serviceClass) ?: serviceClass.cast(create(serviceClass)).also {
            services[serviceClass] = it
        }
    }

    private fun create(cl: Class<*>): Any {
        val available = listOf(this) + injectables() + coroutineScope
        for (constructor in cl.declaredConstructors.sortedByDescending { it.parameterCount }) {
            val args = constructor.parameterTypes.map { type -> available.firstOrNull { type.isInstance(it) } }
            if (null in args) continue
            constructor.isAccessible = true
            try {
                return constructor.newInstance(*args.toTypedArray())
            }
            catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        throw IllegalStateException("No constructor of $cl fits $this")
    }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = getService(T::class.java)

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level = []) {
    enum class Level { APP, PROJECT }
}
