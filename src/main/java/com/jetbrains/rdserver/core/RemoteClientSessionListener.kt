package com.jetbrains.rdserver.core

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.util.lifetime.Lifetime

/** Told of each remote client's application session before the session is set up. */
interface RemoteClientSessionListener {
  /**
   * Called before setup, so the session may still lack its services; [lifetime] bounds anything
   * started here.
   */
  suspend fun beforeAppSessionInitialized(lifetime: Lifetime, session: RemoteAppSessionImpl)

  companion object {
    val EP = ExtensionPointName<RemoteClientSessionListener>("com.jetbrains.rdserver.remoteClientSessionListener")
  }
}
