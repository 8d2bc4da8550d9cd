// Stand-in for the host IDE platform's mod-command that chooses class members.
package com.intellij.modcommand

class ModChooseMember : ModCommand
