// Stand-in for the host IDE platform's common shortcuts.
package com.intellij.openapi.actionSystem

import java.awt.event.KeyEvent
import javax.swing.KeyStroke

object CommonShortcuts {
    @JvmField
    val ENTER = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))

    /**
     * Fixed Up key here; the platform reads the keymap.
     */
    @JvmStatic
    fun getMoveUp(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0))

    @JvmStatic
    fun getMoveDown(): ShortcutSet = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0))
}
