package com.jetbrains.rd.ide.model

/** One client request with its id and the client's trace context. */
class RdRequestHolder(val requestId: Long, val request: Any, val telemetryContext: RdTelemetryContext?)
