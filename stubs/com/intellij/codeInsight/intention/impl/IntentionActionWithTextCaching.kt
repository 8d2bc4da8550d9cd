// Stand-in for the host IDE platform's intention action in the menu, with its options and icon.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ShortcutSet
import javax.swing.Icon

class IntentionActionWithTextCaching(
    val action: IntentionAction,
    val optionActions: List<IntentionAction> = emptyList(),
    val icon: Icon? = null,
    private val fixOffset: Int = -1,
) {
    fun getFixOffset(): Int = fixOffset

    companion object {
        /** The keymap's shortcuts of the action; no keymap here. */
        @JvmStatic
        fun getShortcutSet(action: IntentionAction): ShortcutSet? = null
    }
}
