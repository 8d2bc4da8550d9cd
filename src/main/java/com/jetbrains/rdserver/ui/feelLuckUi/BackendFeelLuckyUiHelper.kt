package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession

/** UI interaction of a session's client while an action runs on its behalf. */
class BackendFeelLuckyUiHelper {
    /** The marker of the action running now, if any. */
    @Volatile
    var uiInteractionMarker: Any? = null
        private set

    /** Runs [block], which creates a popup over a host component. */
    fun <T> allowComponentPopup(block: () -> T): T = block()

    /** Runs [block] with [marker] set, as the UI it opens belongs to that action. */
    fun <T> executeWithUiInteractionMarker(marker: Any, block: () -> T): T {
        // Restoring the previous marker in finally lets calls nest, and keeps the marker right
        // when block throws.
        val previous = uiInteractionMarker
        uiInteractionMarker = marker
        try {
            return block()
        }
        finally {
            uiInteractionMarker = previous
        }
    }

    companion object {
        /**
         * There is one helper per client app session.
         */
        fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
    }
}
