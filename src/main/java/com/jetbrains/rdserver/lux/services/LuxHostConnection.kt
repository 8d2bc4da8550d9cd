/*
 * Each new connection attaches itself to LuxHostService. A controller's connection also becomes
 * the shared controllerInstance until its lifetime ends.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime

/** The lux connection of a client session while [lifetime] lasts; the controller's one is [controllerInstance]. */
class LuxHostConnection(val session: ClientAppSession, lifetime: Lifetime) {
    val isControllerConnection: Boolean get() = session.isController

    init {
        if (isControllerConnection) {
            controllerInstance = this
            // The identity check keeps a newer controller connection in place when an older one's
            // lifetime ends later.
            lifetime.onTermination { if (controllerInstance === this) controllerInstance = null }
        }
        LuxHostService.getInstance().attachConnection(this)
    }

    override fun toString(): String = "LuxHostConnection(${session.clientId})"

    companion object {
        @Volatile
        var controllerInstance: LuxHostConnection? = null
            private set
    }
}
