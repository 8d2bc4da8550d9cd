package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.TextControlId

/** Keeps a client's editor in step with the back end's one; it is found through its editor. */
class BackendEditorSynchronizer(val id: TextControlId, val editor: Editor) {
  /** The client's editor, while the back end's one is open. */
  val textControlId: TextControlId? get() = id.takeUnless { editor.isDisposed }

  init {
    editor.putUserData(BackendEditorHost.SYNCHRONIZER, this)
  }
}
