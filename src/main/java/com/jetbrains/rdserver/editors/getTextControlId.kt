package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.TextControlId

/** The id of the client's editor that shows this one, if a client has it open. */
fun Editor.getTextControlId(): TextControlId? = BackendEditorHost.getSynchronizer(this)?.textControlId
