// Stand-in for the host IDE platform's mod-command that updates references.
package com.intellij.modcommand

class ModUpdateReferences : ModCommand
