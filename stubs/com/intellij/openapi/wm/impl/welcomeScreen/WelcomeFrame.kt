// Stand-in for the host IDE platform's welcome frame (no welcome screen here).
package com.intellij.openapi.wm.impl.welcomeScreen

object WelcomeFrame {
    @JvmStatic
    fun showIfNoProjectOpened() = Unit
}
