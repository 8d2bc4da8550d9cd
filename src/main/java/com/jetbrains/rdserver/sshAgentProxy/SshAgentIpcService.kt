package com.jetbrains.rdserver.sshAgentProxy

/** Marks that agent endpoints are served by this process; SshAgentForwarder reads it before it starts. */
object SshAgentIpcService {
  /**
   * Always returns this object and never null.
   */
  fun flowMarker(): SshAgentIpcService? = this
}
