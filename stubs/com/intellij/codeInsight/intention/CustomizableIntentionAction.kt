// Stand-in for the host IDE platform's intention action with its own look in the menu.
package com.intellij.codeInsight.intention

interface CustomizableIntentionAction : IntentionAction {
    val isShowIcon: Boolean
    val isSelectable: Boolean
    val isShowSubmenu: Boolean
    val tooltipText: String?
}
