// Stand-in for the host IDE platform's intention action that wraps another one.
package com.intellij.codeInsight.intention

interface IntentionActionDelegate {
    val delegate: IntentionAction

    companion object {
        /** The innermost wrapped action. */
        @JvmStatic
        fun unwrap(action: IntentionAction): IntentionAction {
            var current = action
            while (current is IntentionActionDelegate) current = current.delegate
            return current
        }
    }
}
