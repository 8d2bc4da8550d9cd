package com.jetbrains.rd.ide.model

/** The whole text of a document. */
data class RdDocumentTextChange(val documentId: RdDocumentId, val text: String) : RdChange()
