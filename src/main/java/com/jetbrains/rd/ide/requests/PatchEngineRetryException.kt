package com.jetbrains.rd.ide.requests

/** The patch cannot be built now; the client may retry. */
class PatchEngineRetryException(message: String) : Exception(message)
