/*
 * Serves agent endpoints as unix-domain sockets, using the key as the socket's file path.
 * generateKey places the socket in a new temporary directory. Each Ipc binds a server channel in
 * open and turns each accepted connection into a pair of streams, recording the peer's user name.
 * close stops the server, but only cleanup deletes the socket file.
 */
package com.jetbrains.rdserver.sshAgentProxy

import jdk.net.ExtendedSocketOptions
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path

/** Agent endpoints as unix-domain sockets; the key is the socket's path. */
class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  /**
   * The key names a file, so a socket left on disk counts as existing.
   */
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))

  // a fresh directory readable by the owner only
  override fun generateKey(): String = Files.createTempDirectory("ssh-agent").resolve("agent.sock").toString()

  override fun create(key: String): SshAgentIpc = Ipc(key)

  private class Ipc(key: String) : SshAgentIpc(key) {
    private val path = Path.of(key)
    @Volatile
    private var server: ServerSocketChannel? = null

    override val isOpen: Boolean get() = server?.isOpen == true

    override fun open() {
      // Binding fails when a file already exists at the path, so an earlier socket has to be
      // removed by cleanup first.
      server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path))
    }

    override fun accept(): Streams {
      // Accepting before open throws IllegalStateException.
      val channel = (server ?: error("$key is not open")).accept()
      // Where peer credentials cannot be read, the failure is swallowed and the requester stays
      // null.
      requesterProcessInfo = runCatching { channel.getOption(ExtendedSocketOptions.SO_PEERCRED).user().name }.getOrNull()
      return object : Streams {
        override val inputStream = Channels.newInputStream(channel)
        override val outputStream = Channels.newOutputStream(channel)
        // Closing the streams closes the accepted channel.
        override fun close() = channel.close()
      }
    }

    // The socket file stays on disk after closing.
    override fun close() {
      server?.close()
    }

    override fun cleanup() {
      Files.deleteIfExists(path)
    }
  }
}
