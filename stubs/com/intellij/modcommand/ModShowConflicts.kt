// Stand-in for the host IDE platform's mod-command that shows conflicts.
package com.intellij.modcommand

class ModShowConflicts : ModCommand
