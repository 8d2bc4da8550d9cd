package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.application

/** Whether this host serves remote clients with nobody at its own screen (system property rdserver.unattended). */
@Service
class UnattendedHostManager {
  /**
   * Read once when the service is created, so setting the property later has no effect.
   */
  val isUnattendedMode: Boolean = java.lang.Boolean.getBoolean("rdserver.unattended")

  companion object {
    @JvmStatic
    fun getInstance(): UnattendedHostManager = application.service()
  }
}
