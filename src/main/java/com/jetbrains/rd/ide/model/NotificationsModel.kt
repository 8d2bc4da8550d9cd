package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.reactive.Signal

/** Notifications the host shows on the client. */
class NotificationsModel {
  /**
   * One fire shows one notification, and nothing is answered.
   */
  val showNotification = Signal<NotificationData>()
}

// Kept beside the class: a file notificationsModel.kt would clash with this one on case-insensitive file systems.
val Protocol.notificationsModel: NotificationsModel get() = getOrCreateExtension(NotificationsModel::class) { NotificationsModel() }
