package com.jetbrains.rdserver.lifecycle

import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.LocalTime
import java.time.temporal.ChronoUnit

class IdleTracker2(lifetime: Lifetime) {
  private var lastActive: LocalTime? = null
  init {
    lifetime.onTermination { lastActive = LocalTime.now() }
  }

  // True until the lifetime has ended and five minutes have passed since then.
  fun isIdle(): Boolean {
    val x = lastActive ?: return true
    return ChronoUnit.MINUTES.between(x, LocalTime.now()) < 5
  }
}
