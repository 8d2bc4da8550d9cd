// Stand-in for the host IDE platform's notification manager: the mark of its balloons' content.
package com.intellij.notification.impl

class NotificationsManagerImpl {
    companion object {
        const val NOTIFICATION_BALLOON_FLAG = "NotificationsManagerImpl.NotificationBalloon"
    }
}
