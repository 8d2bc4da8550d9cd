package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel

/** Converts a back-end action into the model the client registers. */
class BackendActionConverter {
  class Options(val session: ClientAppSession)

  /** Null for a separator or an empty action, which the client does not register. */
  fun createModel(action: AnAction, options: Options): ActionRegistrationModel? {
    /**
     * Checked first, so no dynamic id is ever made for these.
     */
    if (action is Separator || action is EmptyAction) return null
    /**
     * Ids are tried in order: provider, merge id, then a per-session dynamic id made on demand.
     */
    val id = BackendActionIdProvider.getId(action, options.session)
             ?: (action as? ActionWithMergeId)?.mergeId
             ?: options.session.getService(DynamicActionsIdHolder::class.java).getOrCreateId(action)
    /**
     * Groups are flagged so the client registers them as groups.
     */
    return ActionRegistrationModel(id, action is ActionGroup, action.templatePresentation.toModel(action))
  }
}
