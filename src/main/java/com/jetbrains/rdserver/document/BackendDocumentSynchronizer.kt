package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentTextChange
import com.jetbrains.rdserver.requests.engine

/** Keeps a client's copy of a document in step with it. */
class BackendDocumentSynchronizer(private val session: ClientAppSession, val id: RdDocumentId, val document: Document) {
  /** Puts the whole text into the open patch. */
  fun sendInitialTextChange() {
    // Only adds to the change scope; the text reaches the client with the patch that scope belongs
    // to.
    session.engine.changeScope.add(RdDocumentTextChange(id, document.text))
  }
}
