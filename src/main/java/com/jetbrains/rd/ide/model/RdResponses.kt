/*
 * Groups several responses into one batch under a single timestamp.
 */
package com.jetbrains.rd.ide.model

class RdResponses(val responses: List<RdResponse>, val timestamp: Long)
