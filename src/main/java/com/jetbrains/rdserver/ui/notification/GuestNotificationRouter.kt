/*
 * Routes a notification by client session: it picks the current session for the project, or for
 * the application when there is none, and either returns false or passes the notification to
 * notifyClient and returns true.
 */
package com.jetbrains.rdserver.ui.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationRouter
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.Project
import com.intellij.util.application

class GuestNotificationRouter : NotificationRouter {

  override fun routeNotification(notification: Notification, project: Project?): Boolean {
    // With no project, or no session found for it, the application-level session is used.
    val current = if (project == null)
      ClientSessionsUtil.getCurrentSession(application)
    else
      ClientSessionsUtil.getCurrentSession(project) ?: ClientSessionsUtil.getCurrentSession(application)

    // Local sessions are left to the default routing; guest sessions get the notification forwarded.
    if (current.isLocal)
      return false
    notifyClient(notification, current)
    return true
  }
}
