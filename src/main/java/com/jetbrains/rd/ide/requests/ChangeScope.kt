package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdChange

/** Collects the changes of one accumulating patch session. */
class ChangeScope {
  private val changes = ArrayList<RdChange>()

  /**
   * Both methods lock the list, so changes can come from any thread.
   */
  fun add(change: RdChange) = synchronized(changes) { changes.add(change) }

  /**
   * A copy taken under the lock; later adds do not change it.
   */
  fun toList(): List<RdChange> = synchronized(changes) { changes.toList() }
}
