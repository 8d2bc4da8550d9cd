// Stand-in for the host IDE platform's message dialogs: Swing's option pane; with no screen nobody
// can agree, so the answer is Cancel.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
    const val OK = 0
    const val CANCEL = 2

    @JvmStatic
    fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
        if (GraphicsEnvironment.isHeadless()) return CANCEL
        val options = arrayOf(okText, cancelText)
        val answer = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, icon, options, okText)
        return if (answer == 0) OK else CANCEL
    }

    @JvmStatic
    fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

    /** Nobody sees it with no screen. */
    @JvmStatic
    fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) {
        if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE, icon)
    }

    @JvmStatic
    fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")
}
