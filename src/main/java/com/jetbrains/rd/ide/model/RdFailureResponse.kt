/*
 * Failure answer to a request, with an optional message.
 */
package com.jetbrains.rd.ide.model

class RdFailureResponse(val message: String?, requestId: Long) : RdResponse(requestId)
