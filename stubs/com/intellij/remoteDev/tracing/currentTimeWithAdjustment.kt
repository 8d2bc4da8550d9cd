// Stand-in for the host IDE platform's clock for remote telemetry: epoch nanoseconds less a clock offset.
package com.intellij.remoteDev.tracing

import java.time.Instant

fun currentTimeWithAdjustment(delta: Long): Long {
    val now = Instant.now()
    return now.epochSecond * 1_000_000_000L + now.nano - delta
}
