package com.jetbrains.rdserver.rdPatchHandlers

import com.intellij.openapi.extensions.ExtensionPointName

/** Keeps the host's view of some client items in step with the patches sent to the client. */
interface BackendRdPatchHandler {
  /**
   * expectedItemVersions maps client items to the versions the patch should leave.
   */
  fun update(expectedItemVersions: Map<String, Long>, context: BackendRdPatchContext)

  companion object {
    val EP_NAME = ExtensionPointName<BackendRdPatchHandler>("com.jetbrains.rdserver.rdPatchHandler")
  }
}
