package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

class BackendEditorHost {
  companion object {
    internal val SYNCHRONIZER = Key.create<BackendEditorSynchronizer>("BackendEditorSynchronizer")

    /** The synchronizer of an editor that a client has open. */
    fun getSynchronizer(editor: Editor): BackendEditorSynchronizer? = editor.getUserData(SYNCHRONIZER)
  }
}
