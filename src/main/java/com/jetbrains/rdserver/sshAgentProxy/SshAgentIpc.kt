package com.jetbrains.rdserver.sshAgentProxy

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** The local endpoint that SSH clients on the host connect to as to an agent. */
abstract class SshAgentIpc(val key: String) : Closeable {
  /** Who opened the connection accepted last, if the endpoint can tell. */
  @Volatile
  var requesterProcessInfo: String? = null
    /**
     * Stays null when the endpoint cannot tell who connected.
     */
    protected set

  /**
   * Only an open endpoint can accept connections.
   */
  abstract val isOpen: Boolean

  abstract fun open()

  /** Waits for the next connection. */
  abstract fun accept(): Streams

  /** Removes what [open] left behind. */
  abstract fun cleanup()

  interface Streams : Closeable {
    val inputStream: InputStream
    val outputStream: OutputStream
  }
}
