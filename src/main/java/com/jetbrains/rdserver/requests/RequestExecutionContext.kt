package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.remoteDev.tracing.RequestTelemetryData
import com.jetbrains.rd.util.lifetime.Lifetime

/** What a request processor gets to know about the batch it runs in; [lifetime] ends with the batch. */
class RequestExecutionContext(
  val appSession: ClientAppSession,
  val requestTelemetryData: RequestTelemetryData,
  val lifetime: Lifetime,
)
