package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Ids given in a client session to actions that are not registered under an id. */
class DynamicActionsIdHolder {
  /**
   * The keys are weak, so this map does not keep an action alive. An action that is collected
   * loses its id.
   */
  private val ids = WeakHashMap<AnAction, String>()
  private val counter = AtomicInteger()

  /**
   * Null for an action that has not been given an id yet.
   */
  fun getId(action: AnAction): String? = synchronized(ids) { ids[action] }

  fun getOrCreateId(action: AnAction): String = synchronized(ids) {
    // Ids count up from 1, as in dynamic:1 and dynamic:2. One action keeps its id while it lives,
    // and the count is never reused.
    ids.getOrPut(action) { "dynamic:${counter.incrementAndGet()}" }
  }
}
