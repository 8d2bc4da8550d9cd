/*
 * Sends a notification's group id, title and content to a client by firing the notifications model
 * on its app session's protocol.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.notification.Notification
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.jetbrains.rd.ide.model.NotificationData
import com.jetbrains.rd.ide.model.notificationsModel
import com.jetbrains.rdserver.core.protocol

/** Shows the notification on the client of the session. */
fun notifyClient(notification: Notification, session: ClientSession) {
  // A project session is first resolved to its app session. Any other session must already be an
  // app session, or the cast throws ClassCastException.
  val appSession = (session as? ClientProjectSession)?.appSession ?: session as ClientAppSession
  appSession.protocol.notificationsModel.showNotification.fire(NotificationData(notification.groupId, notification.title, notification.content))
}
