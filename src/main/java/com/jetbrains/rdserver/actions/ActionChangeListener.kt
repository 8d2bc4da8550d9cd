/*
 * Re-sends one action's registration to the client each time a property of the watched action
 * changes, by rebuilding its model with the host's converter.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionsModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class ActionChangeListener(
    private val host: BackendActionsRegistrationHost,
    private val action: AnAction,
    private val options: BackendActionConverter.Options,
    private val actionsModel: AsyncActionsModel
) : PropertyChangeListener {
    override fun propertyChange(evt: PropertyChangeEvent) {
        // When the converter yields null for this action and options, the change is dropped and
        // nothing is fired.
        val model = host.converter.createModel(action, options) ?: return
        // Fires a one-element list, so only this action is re-registered.
        actionsModel.registerActions.fire(arrayListOf(model))
    }
}
