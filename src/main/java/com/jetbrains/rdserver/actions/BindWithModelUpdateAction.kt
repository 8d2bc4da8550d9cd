/*
 * Invoking the object suspends on the host's updateAction for the fixed request and returns the
 * resulting presentation model.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel

private class BindWithModelUpdateAction(private val host: BackendAsyncActionHost, private val request: AsyncActionUpdateRequest) {
  suspend operator fun invoke(): PresentationModel {
    return try {
      host.updateAction(request)
    }
    catch (e: IllegalStateException) {
      throw passException(e)
    }
  }

  companion object {
    /**
     * Returns its argument, so the rethrown exception is the original one, coroutine cancellation
     * included.
     */
    private fun passException(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
