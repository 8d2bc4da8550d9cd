package com.jetbrains.rd.platform.codeWithMe.session.remote.setup

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** One step of setting up a new remote client session; it may end the session through its definition. */
interface SessionSetup {
  /**
   * Runs as a coroutine; a step may terminate definition itself or report Failure with a reason.
   */
  suspend fun start(definition: LifetimeDefinition): SessionSetupResult

  companion object {
    val EP = ExtensionPointName<SessionSetup>("com.jetbrains.rd.platform.sessionSetup")
  }
}

sealed class SessionSetupResult {
  object Success : SessionSetupResult()
  class Failure(val reason: String) : SessionSetupResult()
}
