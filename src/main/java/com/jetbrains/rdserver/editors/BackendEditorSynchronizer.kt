package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdserver.requests.engine

/** Keeps a client's editor in step with the back end's one. */
class BackendEditorSynchronizer(private val session: ClientAppSession, val id: TextControlId, val editor: Editor) {
  /** Puts the caret offset into the open patch. */
  fun sendInitialCaretState() {
    session.engine.changeScope.add(RdCaretState(id, editor.caretModel.offset))
  }
}
