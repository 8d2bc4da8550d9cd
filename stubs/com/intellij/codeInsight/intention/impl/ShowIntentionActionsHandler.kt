// Stand-in for the host IDE platform's handler that invokes a chosen intention action.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class ShowIntentionActionsHandler {
    companion object {
        @JvmStatic
        fun chooseActionAndInvoke(file: PsiFile, editor: Editor?, action: IntentionAction, text: String): Boolean {
            // Unlike the platform, this stub skips the availability check and always returns true.
            action.invoke(file.project, editor, file)
            return true
        }
    }
}
