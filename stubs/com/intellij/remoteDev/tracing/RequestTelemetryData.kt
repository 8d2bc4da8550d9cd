// Stand-in for the host IDE platform's request timing: how far the host's clock is ahead of the client's.
package com.intellij.remoteDev.tracing

class RequestTelemetryData(clientTimestamp: Long) {
    /** Host time at receipt minus the client's timestamp, in nanoseconds. */
    val delta: Long = currentTimeWithAdjustment(0) - clientTimestamp

    /** Now, in the client's clock. */
    fun deltaAdjustedTime(): Long = currentTimeWithAdjustment(delta)
}
