package com.jetbrains.rdserver.rdPatchHandlers

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.RdPatch

/** A patch that was sent to the client of [session]. */
class BackendRdPatchContext(val session: ClientAppSession, val patch: RdPatch)
