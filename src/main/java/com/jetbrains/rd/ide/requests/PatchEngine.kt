package com.jetbrains.rd.ide.requests

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.ide.model.RdPatch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/** Accumulates the changes made for one client into patches: an open session collects them until it is closed. */
class PatchEngine {
  /**
   * Open sessions as a stack; the last one is current and receives changes.
   */
  private val sessions = ArrayDeque<Session>()
  private val noPatches = MutableStateFlow(true)

  val hasActivePatch: Boolean get() = synchronized(sessions) { sessions.isNotEmpty() }

  /** Where changes go now. */
  val changeScope: ChangeScope
    get() = synchronized(sessions) { sessions.lastOrNull() }?.changeScope ?: error("No patch session is open")

  fun softAssertThereIsNoActivePatch(reason: String) {
    if (hasActivePatch) logger<PatchEngine>().error("$reason: ${synchronized(sessions) { sessions.last().name }} is still open")
  }

  /** Opens a session; one that is not [nested] cannot open while another is. */
  fun openAccumulatingSession(nested: Boolean, name: String): Token = synchronized(sessions) {
    // A retry, not a failure: the request can succeed once the open session closes.
    if (!nested && sessions.isNotEmpty()) throw PatchEngineRetryException("$name: ${sessions.last().name} is open")
    val session = Session(name)
    sessions.addLast(session)
    noPatches.value = false
    Token(session)
  }

  fun closeCurrentSession(reason: String) {
    val closed = synchronized(sessions) {
      // Updated inside the lock so noPatches always equals sessions being empty.
      sessions.removeLastOrNull().also { noPatches.value = sessions.isEmpty() }
    }
    logger<PatchEngine>().debug { "Closed ${closed?.name}: $reason" }
  }

  suspend fun awaitNoPatches() {
    noPatches.first { it }
  }

  class Session(val name: String) {
    val changeScope = ChangeScope()
    val patch: RdPatch get() = RdPatch(changeScope.toList())
  }

  /** Closes its session if it is still the current one. */
  inner class Token(val session: Session) : AutoCloseable {
    override fun close() {
      // Compared by identity: does nothing if this session was closed or another opened on top.
      if (synchronized(sessions) { sessions.lastOrNull() === session }) closeCurrentSession(session.name)
    }
  }
}
