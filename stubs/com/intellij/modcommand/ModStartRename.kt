// Stand-in for the host IDE platform's mod-command that starts a rename.
package com.intellij.modcommand

class ModStartRename : ModCommand
