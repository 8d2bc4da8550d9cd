package com.jetbrains.rdserver.rdPatchHandlers

import com.intellij.openapi.components.service
import com.intellij.util.application

/** Hands each patch sent to a client to the registered handlers. */
class BackendRdPatchHandlerRegistry {
  fun update(expectedItemVersions: Map<String, Long>, context: BackendRdPatchContext) {
    // Every handler sees every patch in order, and an exception from one stops the rest.
    for (handler in BackendRdPatchHandler.EP_NAME.extensionList) handler.update(expectedItemVersions, context)
  }

  companion object {
    fun getInstance(): BackendRdPatchHandlerRegistry = application.service()
  }
}
