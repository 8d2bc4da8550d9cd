// Stand-in for the host IDE platform's window manager.
package com.intellij.openapi.wm.ex

import java.awt.Frame
import javax.swing.JFrame

class WindowManagerEx private constructor() {
    fun findVisibleFrame(): JFrame =
        Frame.getFrames().filterIsInstance<JFrame>().firstOrNull { it.isVisible } ?: JFrame()

    companion object {
        private val instance = WindowManagerEx()

        @JvmStatic
        fun getInstanceEx(): WindowManagerEx = instance
    }
}
