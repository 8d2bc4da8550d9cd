package com.jetbrains.rd.tracing

import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator
import io.opentelemetry.context.Context

/** The context's trace as text fields. */
val Context.telemetryMap: Map<String, String>
  get() = HashMap<String, String>().also { fields ->
    W3CTraceContextPropagator.getInstance().inject(this, fields) { carrier, key, value -> carrier!![key] = value }
  }
