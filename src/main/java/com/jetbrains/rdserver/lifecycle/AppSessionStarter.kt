/*
 * Passes the held lifetime definition and remote app session to the listener's
 * beforeAppSessionInitialized callback when run is called, and keeps no state of its own.
 */
package com.jetbrains.rdserver.lifecycle

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener

internal class AppSessionStarter(private val listener: RemoteClientSessionListener, private val definition: LifetimeDefinition, private val session: RemoteAppSessionImpl) {
  suspend fun run() {
    listener.beforeAppSessionInitialized(definition, session)
  }
}
