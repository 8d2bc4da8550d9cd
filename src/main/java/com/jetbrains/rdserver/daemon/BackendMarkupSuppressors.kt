package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/** Holds back markup updates to a client while something asks for it. */
class BackendMarkupSuppressors {
  val globalSuppressor = MarkupSuppressor()

  class MarkupSuppressor {
    private val reasons = CopyOnWriteArrayList<String>()

    // Suppressed while at least one reason is held.
    val isSuppressed: Boolean get() = reasons.isNotEmpty()

    /** Suppresses updates until [lifetime] ends. */
    fun suppress(lifetime: Lifetime, reason: String) {
      // The reason is added only while the lifetime is alive. Equal reasons are held once each,
      // and remove takes out one at a time.
      if (lifetime.onTerminationIfAlive { reasons.remove(reason) }) reasons.add(reason)
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendMarkupSuppressors = session.getService(BackendMarkupSuppressors::class.java)
  }
}
