package com.jetbrains.rd.ide.requests

/** The patch cannot be built. */
class PatchEngineFailedException(message: String) : Exception(message)
