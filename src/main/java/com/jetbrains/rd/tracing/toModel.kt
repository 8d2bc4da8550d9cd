/*
 * Wraps trace fields, such as those from telemetryMap, in the protocol's telemetry context.
 */
package com.jetbrains.rd.tracing

import com.jetbrains.rd.ide.model.RdTelemetryContext

fun Map<String, String>.toModel(): RdTelemetryContext = RdTelemetryContext(this)
