package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdserver.requests.engine

/** Keeps a client's editor in step with the back end's one; it is found through its editor. */
class BackendEditorSynchronizer(private val session: ClientAppSession, val id: TextControlId, val editor: Editor) {
  /** The client's editor, while the back end's one is open. */
  val textControlId: TextControlId? get() = id.takeUnless { editor.isDisposed }

  /**
   * Registering in init makes the synchronizer reachable from its editor at once; a later one for
   * the same editor replaces it.
   */
  init {
    editor.putUserData(BackendEditorHost.SYNCHRONIZER, this)
  }

  /** Puts the caret offset into the open patch. */
  fun sendInitialCaretState() {
    // Only the primary caret's offset is sent.
    session.engine.changeScope.add(RdCaretState(id, editor.caretModel.offset))
  }
}
