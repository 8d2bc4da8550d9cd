/*
 * Invoking the object suspends on the host's rearrangeActions for the fixed rearrange request and
 * returns an expand response.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest

private class BindWithModelRearrange(private val host: BackendAsyncActionHost, private val request: AsyncActionRearrangeRequest) {
  suspend operator fun invoke(): AsyncActionGroupExpandResponse {
    return try {
      host.rearrangeActions(request)
    }
    catch (e: IllegalStateException) {
      throw passException(e)
    }
  }

  companion object {
    /**
     * Returns its argument, so the rethrown exception is the original one, coroutine cancellation
     * included, with its stack trace.
     */
    private fun passException(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
