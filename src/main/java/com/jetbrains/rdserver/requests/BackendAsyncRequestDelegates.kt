/*
 * Finds the processor for a client request by testing each registered processor's request class
 * against the request. The first match in extension order wins.
 */
package com.jetbrains.rdserver.requests

import com.intellij.openapi.extensions.ExtensionPointName

object BackendAsyncRequestDelegates {
  val EP_NAME = ExtensionPointName<BackendAsyncRequestProcessor<*>>("com.jetbrains.rdserver.asyncRequestProcessor")

  /** The processor registered for the request's type. */
  @Suppress("UNCHECKED_CAST")
  fun getDelegate(request: Any): BackendAsyncRequestProcessor<Any>? =
    EP_NAME.extensionList.firstOrNull { it.requestClass.isInstance(request) } as BackendAsyncRequestProcessor<Any>?
}
