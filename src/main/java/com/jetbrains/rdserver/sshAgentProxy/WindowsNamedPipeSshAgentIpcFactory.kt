package com.jetbrains.rdserver.sshAgentProxy

import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

/** Agent endpoints as Windows named pipes; the key is the pipe's name. */
class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))

  /**
   * Each call gives a new name, with a random UUID as its suffix.
   */
  override fun generateKey(): String = "\\\\.\\pipe\\ssh-agent-${UUID.randomUUID()}"

  /**
   * This always throws, so only exists and generateKey can be used.
   */
  override fun create(key: String): SshAgentIpc =
    throw UnsupportedOperationException("Serving the named pipe $key needs native access, which this build does not have")
}
