/*
 * Checks that a registered action reaches a guest client through the async actions model, and that
 * each presentation change is sent again until the session ends. The client side is imitated by
 * subscribing to the protocol's extensionCreated signal and forwarding every registerActions batch
 * into a channel. The test reads that channel with five-second timeouts.
 */
package com.jetbrains.rdserver.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ActionRegistrationTest {
  /**
   * Owns the listener extension registered in the test and is disposed after each test, so the
   * listener does not carry over into other tests.
   */
  private val disposable = Disposer.newDisposable()

  @AfterEach
  fun tearDown() = Disposer.dispose(disposable)

  @Test
  fun `the client receives the registered action, then its changed presentation until the session ends`() = runBlocking {
    ApplicationManager.setApplication(Application())
    val action = AnAction().apply { templatePresentation.text = "Open" }
    ActionManager.getInstance().registerAction("Open", action)
    AppExtListener.EP_NAME.registerExtension(BackendActionsRegistrationHost.MyModelListener(), disposable)
    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("c1"), ClientType.GUEST, "guest")
    // Unlimited, so trySend from the protocol callback never fails for lack of room.
    val received = Channel<List<ActionRegistrationModel>>(Channel.UNLIMITED)
    // the client side sets its handler as soon as the model exists
    lifecycle.session.protocol.extensionCreated.advise(Lifetime.Eternal) { (_, model) ->
      (model as? AsyncActionsModel)?.registerActions?.advise(Lifetime.Eternal) { received.trySend(it) }
    }
    // The model is only read after start. The value read is discarded; the test relies on this
    // access to make the model exist, which fires extensionCreated.
    lifecycle.start()
    lifecycle.session.protocol.asyncActionsModel

    val registered = withTimeout(5000) { received.receive() }
    // The first batch holds only this action: id "Open", false, and a presentation with text
    // "Open", null, true, true.
    assertEquals(listOf(ActionRegistrationModel("Open", false, PresentationModel("Open", null, true, true))), registered)

    action.templatePresentation.text = "Open File"
    // A text change is sent as a new batch holding just the changed action.
    assertEquals("Open File", withTimeout(5000) { received.receive() }.single().presentation.text)

    // After the session ends, a further change must send nothing. tryReceive checks at once,
    // without waiting.
    lifecycle.end()
    action.templatePresentation.text = "Open Again"
    assertTrue(received.tryReceive().isFailure)
  }
}
