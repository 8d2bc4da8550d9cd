/*
 * Maps document ids to one client's document synchronizers. register keys each synchronizer by its
 * own id under a lifetime, and getSynchronizer returns null for an unknown id.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** The documents a client has open, by id. */
class BackendDocumentHost {
  private val synchronizers = ConcurrentHashMap<RdDocumentId, BackendDocumentSynchronizer>()

  fun register(lifetime: Lifetime, synchronizer: BackendDocumentSynchronizer) = synchronizers.addUnique(lifetime, synchronizer.id, synchronizer)

  fun getSynchronizer(id: RdDocumentId): BackendDocumentSynchronizer? = synchronizers[id]

  companion object {
    /**
     * One instance per client application session, so an id is looked up only among that client's
     * documents.
     */
    fun getInstance(session: ClientAppSession): BackendDocumentHost = session.getService(BackendDocumentHost::class.java)
  }
}
