// Stand-in for the host IDE platform's mod-command executor: nothing is applied here; in batch a
// command is done (nothing, a message), aborted (an error) or left for interactive execution.
package com.intellij.lang.impl.modcommand

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCommandExecutor.Result
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModNothing
import com.intellij.openapi.editor.Editor

open class ModCommandExecutorImpl : ModCommandExecutor {
    override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {}

    override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult = when (command) {
        is ModNothing -> Result.NOTHING
        is ModDisplayMessage -> if (command.kind == ModDisplayMessage.MessageKind.ERROR) Result.ABORT else Result.SUCCESS
        is ModCompositeCommand -> command.commands().map { executeInBatch(context, it) }.firstOrNull { it != Result.SUCCESS } ?: Result.SUCCESS
        else -> Result.INTERACTIVE
    }
}
