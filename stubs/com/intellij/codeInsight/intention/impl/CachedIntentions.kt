// Stand-in for the host IDE platform's intention actions found at the caret, by kind.
package com.intellij.codeInsight.intention.impl

import javax.swing.Icon

class CachedIntentions {
    val errorFixes = LinkedHashSet<IntentionActionWithTextCaching>()
    val inspectionFixes = LinkedHashSet<IntentionActionWithTextCaching>()
    val intentions = LinkedHashSet<IntentionActionWithTextCaching>()
    val gutters = LinkedHashSet<IntentionActionWithTextCaching>()
    val notifications = LinkedHashSet<IntentionActionWithTextCaching>()

    val allActions: List<IntentionActionWithTextCaching>
        get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

    fun getIcon(value: IntentionActionWithTextCaching): Icon? = value.icon
}
