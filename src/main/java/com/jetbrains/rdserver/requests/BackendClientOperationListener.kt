package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic

/** Told around each batch of client requests the host carries out. */
interface BackendClientOperationListener {
  /**
   * Paired with afterClientOperation for the same session and operationName.
   */
  fun beforeClientOperation(session: ClientAppSession, operationName: String)
  fun afterClientOperation(session: ClientAppSession, operationName: String)

  companion object {
    val TOPIC = Topic(BackendClientOperationListener::class.java)
  }
}
