// Stand-in for the host IDE platform's intention action (quick fix or intention).
package com.intellij.codeInsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface IntentionAction {
    val text: String

    fun invoke(project: Project, editor: Editor?, file: PsiFile)

    fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}
