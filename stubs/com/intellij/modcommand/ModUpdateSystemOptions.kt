// Stand-in for the host IDE platform's mod-command that changes options.
package com.intellij.modcommand

class ModUpdateSystemOptions : ModCommand
