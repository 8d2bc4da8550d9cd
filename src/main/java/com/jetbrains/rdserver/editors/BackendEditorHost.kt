package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** The editors a client has open, by id. */
class BackendEditorHost {
  private val synchronizers = ConcurrentHashMap<TextControlId, BackendEditorSynchronizer>()

  fun register(lifetime: Lifetime, synchronizer: BackendEditorSynchronizer) = synchronizers.addUnique(lifetime, synchronizer.id, synchronizer)

  fun tryGetSynchronizer(id: TextControlId): BackendEditorSynchronizer? = synchronizers[id]

  companion object {
    fun getInstance(session: ClientAppSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)
  }
}
