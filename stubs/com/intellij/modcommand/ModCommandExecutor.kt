// Stand-in for the host IDE platform's executor of mod-commands.
package com.intellij.modcommand

import com.intellij.openapi.editor.Editor

interface ModCommandExecutor {
    fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?)

    fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult

    interface BatchExecutionResult

    enum class Result : BatchExecutionResult { SUCCESS, INTERACTIVE, NOTHING, ABORT }
}
