// Stand-in for the reactive protocol library's lifetimes: a lifetime runs its termination actions
// (last added first) when it ends; a nested lifetime ends with its parent.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime internal constructor() {
    private val actions = ArrayList<() -> Unit>()
    internal var terminated = false
        private set

    val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob()).also { scope -> onTermination { scope.cancel() } }
    }

    fun onTerminationIfAlive(action: () -> Unit): Boolean = synchronized(actions) {
        if (terminated) false else actions.add(action)
    }

    fun onTermination(action: () -> Unit) {
        if (!onTerminationIfAlive(action)) action()
    }

    fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
        if (terminated) return null
        return opening().also { onTermination(terminationAction) }
    }

    fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

    /**
     * An action that throws here stops the later ones, while the rd library logs the error and
     * runs the rest.
     */
    internal fun terminateNow() {
        val toRun = synchronized(actions) {
            if (terminated) return
            terminated = true
            actions.reversed().also { actions.clear() }
        }
        toRun.forEach { it() }
    }

    companion object {
        val Eternal: Lifetime = Lifetime()
    }
}

class LifetimeDefinition(parent: Lifetime? = null) : Lifetime() {
    val lifetime: Lifetime get() = this

    init {
        parent?.onTermination { terminate() }
    }

    fun terminate() = terminateNow()
}

val Lifetime.isAlive: Boolean get() = !terminated
val Lifetime.isNotAlive: Boolean get() = terminated
