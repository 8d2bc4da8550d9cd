/*
 * Turns the callback answer of a query handler into a value a coroutine can await: success and
 * failure complete one deferred with a response, while cancel completes it with an exception that
 * await rethrows.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.callback.CefQueryCallback

/** The answer of a handler to one query of [browser], awaited by the router. */
class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  /**
   * Completes at most once; whichever of success, failure or cancel comes first decides the
   * result.
   */
  private val response = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String) {
    this.response.complete(RdCefQuerySuccess(response))
  }

  override fun failure(errorCode: Int, errorMessage: String) {
    response.complete(RdCefQueryFailure(errorCode, errorMessage))
  }

  fun cancel(message: String) {
    response.completeExceptionally(OurCancellationException(message))
  }

  suspend fun await(): RdCefQueryResponse = response.await()
}
