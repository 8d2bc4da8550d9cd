// Stand-in for the host IDE platform's UI utilities: foster parents and mnemonics marked by '&'.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Window
import javax.swing.RootPaneContainer

object UIUtil {
    private const val FOSTER_PARENT = "Component.fosterParent"

    @JvmStatic
    fun setFosterParent(window: Window, parent: Component?) {
        (window as? RootPaneContainer)?.rootPane?.putClientProperty(FOSTER_PARENT, parent)
    }

    /**
     * Only '&' marks a mnemonic here; the platform also accepts its own escape-character marker.
     */
    @JvmStatic
    fun getDisplayMnemonicIndex(text: String): Int {
        val index = text.indexOf('&')
        return if (index >= 0 && index + 1 < text.length && text[index + 1] != '&') index else -1
    }

    @JvmStatic
    fun removeMnemonic(text: String): String {
        val index = getDisplayMnemonicIndex(text)
        return if (index < 0) text else text.removeRange(index, index + 1)
    }
}
