package com.jetbrains.rd.ide.model

/** A document shared with a client. */
data class RdDocumentId(val value: String)
