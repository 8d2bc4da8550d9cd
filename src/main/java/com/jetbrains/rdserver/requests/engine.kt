package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.PatchEngine

/** The patch engine of the client's session. */
val ClientAppSession.engine: PatchEngine get() = getService(PatchEngine::class.java)
