// Stand-in for the host IDE platform's listener of balloons shown.
package com.intellij.openapi.ui.popup

import com.intellij.util.messages.Topic

interface BalloonListener {
    fun balloonShown(balloon: Balloon)

    companion object {
        @JvmField
        val TOPIC = Topic(BalloonListener::class.java)
    }
}
