/*
 * Invoking the object suspends on the host's getChildren for the fixed request and returns its
 * action registration models.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

private class BindWithModelChildren(private val host: BackendAsyncActionHost, private val request: AsyncActionUpdateRequest) {
  suspend operator fun invoke(): List<ActionRegistrationModel> {
    return try {
      host.getChildren(request)
    }
    catch (e: IllegalStateException) {
      throw passException(e)
    }
  }

  companion object {
    /**
     * Returns the same instance, so a caught exception, coroutine cancellation included, is
     * rethrown unchanged.
     */
    private fun passException(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
