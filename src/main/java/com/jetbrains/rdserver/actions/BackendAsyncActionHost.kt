/*
 * Declares a suspending contract with no state of its own; three calls take the same update
 * request, while rearranging takes its own request yet answers with the same response type as
 * expanding a group.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel

/** Answers the client's requests to update actions and expand groups. */
interface BackendAsyncActionHost {
  suspend fun getChildren(request: AsyncActionUpdateRequest): List<ActionRegistrationModel>
  suspend fun expandGroup(request: AsyncActionUpdateRequest): AsyncActionGroupExpandResponse
  suspend fun rearrangeActions(request: AsyncActionRearrangeRequest): AsyncActionGroupExpandResponse
  suspend fun updateAction(request: AsyncActionUpdateRequest): PresentationModel
}
