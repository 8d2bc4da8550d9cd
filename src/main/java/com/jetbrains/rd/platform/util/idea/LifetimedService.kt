package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A service whose lifetime ends when the host disposes it. */
abstract class LifetimedService : Disposable {
  protected val serviceLifetime = LifetimeDefinition()

  override fun dispose() = serviceLifetime.terminate()
}
