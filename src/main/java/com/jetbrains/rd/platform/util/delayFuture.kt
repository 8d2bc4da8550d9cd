package com.jetbrains.rd.platform.util

import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** A future completed after [duration]. */
fun delayFuture(duration: Duration): CompletableFuture<Unit> =
  CompletableFuture<Unit>().completeOnTimeout(Unit, duration.toMillis(), TimeUnit.MILLISECONDS)
