package com.jetbrains.rdserver.cef

/** A query cancelled by the router itself, not by the caller's coroutine. */
class OurCancellationException(message: String) : RuntimeException(message)
