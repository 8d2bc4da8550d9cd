/*
 * Asks to update one action, given a set of timestamps.
 */
package com.jetbrains.rd.ide.model

data class AsyncActionUpdateRequest(val actionId: String, val timestamps: ActionTimestampSetModel)
