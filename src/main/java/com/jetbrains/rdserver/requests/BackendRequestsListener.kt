package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/** Told when a batch of several client requests starts; [lifetime] ends with the batch. */
interface BackendRequestsListener {
  /**
   * Work tied to lifetime is undone when the batch ends.
   */
  fun requestExecuted(session: ClientAppSession, lifetime: Lifetime)

  companion object {
    val TOPIC = Topic(BackendRequestsListener::class.java)
  }
}
