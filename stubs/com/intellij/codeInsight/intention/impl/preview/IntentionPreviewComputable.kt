// Stand-in for the host IDE platform's computation of an intention action's preview.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

/**
 * fixOffset is ignored; the platform's class previews on a file copy.
 */
class IntentionPreviewComputable(
    private val project: Project,
    private val action: IntentionAction,
    private val file: PsiFile,
    private val editor: Editor,
    fixOffset: Int,
) : Callable<IntentionPreviewInfo> {
    override fun call(): IntentionPreviewInfo = action.generatePreview(project, editor, file)
}
