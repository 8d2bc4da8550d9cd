// Stand-in for the host IDE platform's notification router: true when it has delivered the notification itself.
package com.intellij.notification

import com.intellij.openapi.project.Project

interface NotificationRouter {
    fun routeNotification(notification: Notification, project: Project?): Boolean
}
