package com.jetbrains.rdserver.lifecycle

import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.Instant
import java.time.temporal.ChronoUnit

class IdleTracker2(lifetime: Lifetime) {
  private var lastActive: Instant? = null
  init {
    lifetime.onTermination { lastActive = Instant.now() }
  }

  // True until the lifetime has ended and five minutes have passed since then.
  fun isIdle(): Boolean {
    val ended = lastActive ?: return true
    return ChronoUnit.MINUTES.between(ended, Instant.now()) < 5
  }
}
