// Stand-in for the host IDE platform's copy/cut/paste of the elements selected in a tree.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import javax.swing.JComponent

@Suppress("UNUSED_PARAMETER")
open class CopyPasteDelegator(project: Project, keyReceiver: JComponent) {
    protected open fun getSelectedElements(dataContext: DataContext): Array<out PsiElement> = emptyArray()

    /**
     * Unlike the platform's providers, these ignore getSelectedElements.
     */
    val copyProvider: CopyProvider = object : CopyProvider {}
    val cutProvider: CutProvider = object : CutProvider {}
    val pasteProvider: PasteProvider = object : PasteProvider {}
}
