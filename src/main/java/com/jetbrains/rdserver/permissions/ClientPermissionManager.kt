package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service

/** What a client may do: the owner and a controller may write files, a guest once the owner lets it. */
class ClientPermissionManager(private val session: ClientAppSession) {
  @Volatile
  var guestFileWriteAccess = false

  /**
   * A session that is not a guest may always write files; a guest may do so only when
   * guestFileWriteAccess is set.
   */
  fun hasFileWriteAccess(): Boolean = !session.isGuest || guestFileWriteAccess

  companion object {
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = session.appSession.service()
  }
}
