package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.BePopupUiModel
import com.jetbrains.rdserver.core.protocol

/** Holds the popup model of a session's client; popups and balloons live no longer than it. */
class BackendPopupModelHost(session: ClientAppSession) : Disposable {
    /**
     * getOrCreateExtension gives the existing model if the protocol has one, so all popups of a
     * session share it.
     */
    val uiModel: BePopupUiModel = session.protocol.getOrCreateExtension(BePopupUiModel::class) { BePopupUiModel() }

    init {
        // The host is disposed with its session.
        Disposer.register(session, this)
    }

    override fun dispose() {}

    companion object {
        fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.getService(BackendPopupModelHost::class.java)
    }
}
