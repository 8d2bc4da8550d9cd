// Stand-in for the host IDE platform's mod-command that opens a URL.
package com.intellij.modcommand

class ModOpenUrl : ModCommand
