package com.jetbrains.rdserver.requests

import com.intellij.openapi.diagnostic.Logger

/** The log of client request execution. */
internal val logger: Logger = Logger.getInstance(BackendAsyncRequestExecutor::class.java)
