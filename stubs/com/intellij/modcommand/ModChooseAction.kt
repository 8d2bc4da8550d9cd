// Stand-in for the host IDE platform's mod-command that chooses one of several actions.
package com.intellij.modcommand

class ModChooseAction : ModCommand
