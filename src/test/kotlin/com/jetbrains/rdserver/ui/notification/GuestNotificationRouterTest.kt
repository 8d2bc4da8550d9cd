/*
 * Checks GuestNotificationRouter against a started guest session. With no explicit client id,
 * routing returns false, leaving the notification to default routing, and the client receives
 * nothing. Under the guest's id, the same call returns true. It also sends one NotificationData
 * with the group, title and content, observed on the session's showNotification signal.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.codeWithMe.ClientId
import com.intellij.notification.Notification
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientType
import com.jetbrains.rd.ide.model.NotificationData
import com.jetbrains.rd.ide.model.notificationsModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GuestNotificationRouterTest {
  @Test
  fun `a remote client's notification is forwarded to it, a local one is left to the default routing`() = runBlocking {
    ApplicationManager.setApplication(Application())
    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("guest1"), ClientType.GUEST, "guest")
    lifecycle.start()
    val received = mutableListOf<NotificationData>()
    // Subscribes on the session's protocol the way the client would, so received holds exactly
    // what was sent to it.
    lifecycle.session.protocol.notificationsModel.showNotification.advise(Lifetime.Eternal) { received += it }
    val router = GuestNotificationRouter()

    assertFalse(router.routeNotification(Notification("build", "Local", "not sent"), null))
    assertTrue(received.isEmpty())

    // The second argument is null in both calls, so the only difference between the two outcomes
    // is the client id set around the call.
    assertTrue(ClientId.withExplicitClientId(ClientId("guest1")) { router.routeNotification(Notification("build", "Done", "Build finished"), null) })
    assertEquals(listOf(NotificationData("build", "Done", "Build finished")), received)
    lifecycle.end()
  }
}
