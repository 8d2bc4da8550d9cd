// Stand-in for the host IDE platform's message dialogs: nothing is shown here.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.UIManager

object Messages {
    @JvmStatic
    fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) {}

    @JvmStatic
    fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")
}
