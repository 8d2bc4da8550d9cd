/*
 * Defines two typed keys through which action data carries a client's project session and its
 * project view selection.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection

/** Data of a client's action on the host. */
object BackendDataKeys {
  val PROJECT_SESSION = DataKey.create<ClientProjectSession>("backend.projectSession")
  val PROJECT_VIEW_SELECTION = DataKey.create<BackendProjectViewSelection>("backend.projectViewSelection")
}
