/*
 * Holds a prepared list of registration models and fires them together in one registerActions
 * event when invoked.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionsModel

internal class RegisterActionsBlock(private val actionsModel: AsyncActionsModel, private val models: List<ActionRegistrationModel>) {
    operator fun invoke() {
        actionsModel.registerActions.fire(models)
    }
}
