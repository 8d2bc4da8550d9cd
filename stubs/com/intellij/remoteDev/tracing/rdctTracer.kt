// Stand-in for the host IDE platform's tracer of remote development spans, on the global OpenTelemetry.
package com.intellij.remoteDev.tracing

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Tracer

fun rdctTracer(): Tracer = GlobalOpenTelemetry.getTracer("rdct")
