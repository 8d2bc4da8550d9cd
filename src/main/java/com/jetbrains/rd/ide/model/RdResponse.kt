/*
 * Base of the responses to client requests; requestId ties each response to its request.
 */
package com.jetbrains.rd.ide.model

abstract class RdResponse(val requestId: Long)
