package com.jetbrains.rdserver.requests

import com.jetbrains.rd.ide.requests.ChangeScope

/** Carries out client requests of one type, putting the changes it makes into the given scope. */
interface BackendAsyncRequestProcessor<T : Any> {
  val requestClass: Class<T>
  /** Names the request in traces. */
  val description: String

  /**
   * Runs for requests that are instances of requestClass.
   */
  fun execute(context: RequestExecutionContext, changeScope: ChangeScope, request: T)
}
