package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate

/** Marks the UI that an intention action opens while it runs for a client. */
data class IntentionActionFeelLuckyUiMarker(val actionClass: String) {
  companion object {
    /**
     * Delegates are unwrapped, so a wrapped action gets the same marker as the action it wraps.
     * Markers are equal when their class names are equal.
     */
    fun createToken(action: IntentionAction) = IntentionActionFeelLuckyUiMarker(IntentionActionDelegate.unwrap(action).javaClass.name)
  }
}
