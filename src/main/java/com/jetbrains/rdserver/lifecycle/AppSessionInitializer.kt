/*
 * Wraps a session setup with a lifetime definition, so run suspends while the setup starts under
 * that definition and returns the setup result.
 */
package com.jetbrains.rdserver.lifecycle

import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetup
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetupResult
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

internal class AppSessionInitializer(val session: SessionSetup, private val definition: LifetimeDefinition) {
  suspend fun run(): SessionSetupResult {
    return session.start(definition)
  }
}
