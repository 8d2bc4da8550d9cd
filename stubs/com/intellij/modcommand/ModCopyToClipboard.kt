// Stand-in for the host IDE platform's mod-command that copies text to the clipboard.
package com.intellij.modcommand

class ModCopyToClipboard : ModCommand
