package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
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
    internal val SYNCHRONIZER = Key.create<BackendEditorSynchronizer>("BackendEditorSynchronizer")

    fun getInstance(session: ClientAppSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)

    /** The synchronizer of an editor that a client has open. */
    fun getSynchronizer(editor: Editor): BackendEditorSynchronizer? = editor.getUserData(SYNCHRONIZER)
  }
}
