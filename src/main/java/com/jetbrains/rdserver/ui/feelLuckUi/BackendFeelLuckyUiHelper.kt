package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession

/** UI interaction of a session's client while an action runs on its behalf. */
class BackendFeelLuckyUiHelper {
    /** Runs [block], which creates a popup over a host component. */
    fun <T> allowComponentPopup(block: () -> T): T = block()

    companion object {
        fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
    }
}
