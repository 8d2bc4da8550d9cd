// Stand-in for the host IDE platform's mod-command that moves the caret.
package com.intellij.modcommand

class ModNavigate : ModCommand
