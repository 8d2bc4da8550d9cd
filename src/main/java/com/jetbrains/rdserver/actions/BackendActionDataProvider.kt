package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.extensions.ExtensionPointName

/** Gives the data of an action a client performs, from what the client's snapshot holds. */
interface BackendActionDataProvider {
  /**
   * Fills [sink] for an action a client performs; only what [snapshot] already holds can be read
   * here.
   */
  fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot)

  companion object {
    // Providers registered under this name are all consulted through EP_NAME.
    val EP_NAME = ExtensionPointName<BackendActionDataProvider>("com.jetbrains.rdserver.backendActionDataProvider")
  }
}
