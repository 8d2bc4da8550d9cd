package com.jetbrains.rd.ide.model

/** Trace context carried across the protocol as text fields (W3C trace context). */
class RdTelemetryContext(val fields: Map<String, String>)
