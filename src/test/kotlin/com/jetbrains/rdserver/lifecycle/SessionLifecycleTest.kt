/*
 * Tests one client session from start to end. start() runs the registered listeners and then the
 * setups, returns the setup's result and registers the session under its client id. end() starts
 * an asynchronous save, held in saving. Once that save finishes, the documents have been saved
 * once, and the session is unregistered and disposed. A failed setup ends the session without any
 * end() call. Extensions are registered under disposable, so tearDown removes them before the next
 * test.
 */
package com.jetbrains.rdserver.lifecycle

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetup
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetupResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SessionLifecycleTest {
  /**
   * Parent of every extension a test registers; disposing it in tearDown unregisters them, so one
   * test's listener or setup cannot run in the other.
   */
  private val disposable = Disposer.newDisposable()

  @AfterEach
  fun tearDown() = Disposer.dispose(disposable)

  @Test
  fun `a new session runs the listeners and setups, and its end saves the documents`() = runBlocking {
    ApplicationManager.setApplication(Application())
    val seen = mutableListOf<String>()
    RemoteClientSessionListener.EP.registerExtension(object : RemoteClientSessionListener {
      override suspend fun beforeAppSessionInitialized(lifetime: Lifetime, session: RemoteAppSessionImpl) {
        seen += "listener:${session.name}"
      }
    }, disposable)
    SessionSetup.EP.registerExtension(object : SessionSetup {
      override suspend fun start(definition: LifetimeDefinition): SessionSetupResult {
        seen += "setup"
        return SessionSetupResult.Success
      }
    }, disposable)

    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("c1"), ClientType.GUEST, "guest")
    assertSame(SessionSetupResult.Success, lifecycle.start())
    // The listener's entry comes first and carries the name given to the constructor, "guest", so
    // this checks both the order and the session passed to listeners.
    assertEquals(listOf("listener:guest", "setup"), seen)
    assertSame(lifecycle.session, ClientSessionsManager.getAppSession(ClientId("c1")))

    lifecycle.end()
    // end() does not wait for the save; saving is the job it started, joined with a 5000 ms cap so
    // a hang fails the test instead of blocking it.
    withTimeout(5000) { lifecycle.saving!!.join() }
    // saveCount counts the saves the document manager has seen, so exactly one save happens for
    // one ended session.
    assertEquals(1, FileDocumentManager.getInstance().saveCount)
    assertNull(ClientSessionsManager.getAppSession(ClientId("c1")))
    assertTrue(lifecycle.session.isDisposed)
  }

  @Test
  fun `a failed setup ends the session`() = runBlocking {
    ApplicationManager.setApplication(Application())
    SessionSetup.EP.registerExtension(object : SessionSetup {
      // No end() call follows, so the cleanup checked below has to come from start() itself once
      // the setup returns a Failure.
      override suspend fun start(definition: LifetimeDefinition) = SessionSetupResult.Failure("refused")
    }, disposable)

    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("c2"), ClientType.GUEST, "guest")
    assertTrue(lifecycle.start() is SessionSetupResult.Failure)
    // The failed start must also have started the save; otherwise saving would be null and the !!
    // would throw.
    withTimeout(5000) { lifecycle.saving!!.join() }
    assertNull(ClientSessionsManager.getAppSession(ClientId("c2")))
  }
}
