/*
 * Runs one remote client's application session on a lifetime nested in parent, so ending that
 * lifetime ends the session's protocol, its registration and its listeners together. start
 * registers the session, binds the extension listeners and arranges a document save for when the
 * lifetime ends. It then runs every session listener, and after that every setup in order. The
 * first failing setup ends the session and returns its failure. end may be called at any time, and
 * the save is launched only then.
 */
package com.jetbrains.rdserver.lifecycle

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.application
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetup
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetupResult
import com.jetbrains.rd.protocol.bindAppExtListeners
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Opens the application session of one remote client and ends it, saving the documents. */
class SessionLifecycle(parent: Lifetime, clientId: ClientId, type: ClientType, name: String) {
  private val definition = LifetimeDefinition(parent)
  val session = RemoteAppSessionImpl(clientId, type, name, Protocol(name, definition), definition)
  val idleTracker = IdleTracker2(definition)

  /** Runs when the session has ended: the documents are saved. */
  @Volatile
  var saving: Job? = null
    private set

  suspend fun start(): SessionSetupResult {
    ClientSessionsManager.getInstance().registerAppSession(session, definition.createNestedDisposable())
    bindAppExtListeners(definition, session, session.protocol)
    // This is registered before any setup runs, so the end() after a failed setup still launches
    // the save.
    definition.onTermination {
      saving = application.coroutineScope.launch { SaveAllDocumentsAction().saveAll() }
    }
    for (listener in RemoteClientSessionListener.EP.extensionList) {
      AppSessionStarter(listener, definition, session).run()
    }
    for (setup in SessionSetup.EP.extensionList) {
      val result = AppSessionInitializer(setup, definition).run()
      if (result is SessionSetupResult.Failure) {
        log.warn("Session ${session.name} could not be set up: ${result.reason}")
        // Terminating here disposes the registration and starts the save before the failure is
        // returned.
        end()
        return result
      }
    }
    log.info("Session ${session.name} started")
    return SessionSetupResult.Success
  }

  fun end() = definition.terminate()
}
