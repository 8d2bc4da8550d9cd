package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.DynamicActionsIdHolder

/**
 * A dynamic id is looked up only if the session already created its holder; otherwise getId
 * returns null without creating one.
 */
object BackendActionIdProvider {
  /** The registered id of [action], else the id it was given in [session]. */
  fun getId(action: AnAction, session: ClientAppSession): String? =
    ActionManager.getInstance().getId(action) ?: session.getServiceIfCreated(DynamicActionsIdHolder::class.java)?.getId(action)
}
