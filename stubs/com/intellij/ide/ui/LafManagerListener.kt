// Stand-in for the host IDE platform's look-and-feel change listener.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface LafManagerListener {
    fun lookAndFeelChanged()

    companion object {
        @JvmField
        val TOPIC = Topic(LafManagerListener::class.java)
    }
}
