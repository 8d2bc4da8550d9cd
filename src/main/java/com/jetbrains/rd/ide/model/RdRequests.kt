/*
 * A batch of request holders, sent together under one timestamp.
 */
package com.jetbrains.rd.ide.model

class RdRequests(val requests: List<RdRequestHolder>, val timestamp: Long)
