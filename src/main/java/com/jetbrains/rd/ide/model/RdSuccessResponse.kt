/*
 * Answer to a request that succeeded, with an optional patch and optional trace context.
 */
package com.jetbrains.rd.ide.model

class RdSuccessResponse(val patch: RdPatch?, requestId: Long, val telemetryContext: RdTelemetryContext? = null) : RdResponse(requestId)
