package com.jetbrains.rd.platform.codeWithMe.connection

import com.jetbrains.rd.util.reactive.IPropertyView

/** One transport over which a client tries to join a session. */
interface Wire {
  fun getName(): String
  /**
   * Nullable, as are its options, so callers check both before asking isConfirmed.
   */
  fun getConnection(): Connection?
  fun getStateProperty(): IPropertyView<FlowValue>

  interface Connection {
    fun getOptions(): Options?
  }

  interface Options {
    /** Whether the join over this connection was already confirmed, so no one has to be asked. */
    fun isConfirmed(): Boolean
  }
}
