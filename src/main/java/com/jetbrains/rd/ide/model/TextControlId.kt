package com.jetbrains.rd.ide.model

/** A client's editor of a document. */
data class TextControlId(val documentId: RdDocumentId, val editorId: String)
