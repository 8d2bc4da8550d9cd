package com.jetbrains.rd.ide.model

/** The request could not be done now; the client may send it again. */
class RdRetryResponse(val message: String?, val patch: RdPatch?, requestId: Long) : RdResponse(requestId)
