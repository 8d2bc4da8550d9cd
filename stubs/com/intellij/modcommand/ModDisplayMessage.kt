// Stand-in for the host IDE platform's mod-command that shows a message.
package com.intellij.modcommand

class ModDisplayMessage(val messageText: String, val kind: MessageKind) : ModCommand {
    enum class MessageKind { INFORMATION, ERROR }
}
