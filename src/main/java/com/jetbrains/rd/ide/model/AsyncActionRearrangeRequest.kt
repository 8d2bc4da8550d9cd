/*
 * Asks to rearrange a group's child ids, given the action timestamps.
 */
package com.jetbrains.rd.ide.model

data class AsyncActionRearrangeRequest(val groupId: String, val childIds: List<String>, val timestamps: ActionTimestampSetModel)
