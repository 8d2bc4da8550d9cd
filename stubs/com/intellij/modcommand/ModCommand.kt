// Stand-in for the host IDE platform's mod-commands: what an action wants done, executed by ModCommandExecutor.
package com.intellij.modcommand

sealed interface ModCommand {
    companion object {
        @JvmStatic
        fun error(message: String): ModCommand = ModDisplayMessage(message, ModDisplayMessage.MessageKind.ERROR)
    }
}
