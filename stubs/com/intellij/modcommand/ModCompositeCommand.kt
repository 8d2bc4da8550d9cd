// Stand-in for the host IDE platform's mod-command made of several.
package com.intellij.modcommand

class ModCompositeCommand(private val commands: List<ModCommand>) : ModCommand {
    fun commands(): List<ModCommand> = commands
}
