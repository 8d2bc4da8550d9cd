/*
 * Invoking the object suspends on the host's expandGroup for the fixed request and returns its
 * expand response.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

private class BindWithModelExpandGroup(private val host: BackendAsyncActionHost, private val request: AsyncActionUpdateRequest) {
  suspend operator fun invoke(): AsyncActionGroupExpandResponse {
    return try {
      host.expandGroup(request)
    }
    catch (e: IllegalStateException) {
      throw passException(e)
    }
  }

  companion object {
    /**
     * Returns its argument, so the rethrown exception is the original one, cancellation included,
     * with its stack trace intact.
     */
    private fun passException(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
