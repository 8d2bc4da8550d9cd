package com.jetbrains.rd.tracing

import com.jetbrains.rd.ide.model.RdRequestHolder
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator
import io.opentelemetry.context.Context
import io.opentelemetry.context.propagation.TextMapGetter

/** The client's trace context the request was sent in; the root context if it came without one. */
val RdRequestHolder.remoteContext: Context
  get() {
    // A request without a telemetry context starts from the root context.
    val fields = telemetryContext?.fields ?: return Context.root()
    // Extracted over the root, so the current context never mixes in; missing or invalid fields
    // leave the root.
    return W3CTraceContextPropagator.getInstance().extract(Context.root(), fields, object : TextMapGetter<Map<String, String>> {
      override fun keys(carrier: Map<String, String>) = carrier.keys
      override fun get(carrier: Map<String, String>?, key: String) = carrier?.get(key)
    })
  }
