// Stand-in for the host IDE platform's common texts (button captions), taken from Swing's own.
package com.intellij

import javax.swing.UIManager

object CommonBundle {
    @JvmStatic
    fun getCancelButtonText(): String = UIManager.getString("OptionPane.cancelButtonText")

    @JvmStatic
    fun settingsTitle(): String = "Settings"
}
