package com.jetbrains.rd.ide.model

/** A JavaScript query sent from a page in the client's browser. */
class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame)
