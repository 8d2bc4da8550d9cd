package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** Requests of the client to the host and the host's responses, each batch stamped with its sender's time. */
class RequestResponseModel {
  /**
   * Client to host; each response below names the requestId it answers.
   */
  val requestsWithTime = Signal<RdRequests>()
  val responsesWithTime = Signal<RdResponses>()
  /** Set once the host listens for requests. */
  val backendBound = Property(false)
}
