// Stand-in for the host IDE platform's common messages.
package com.intellij

object CommonBundle {
    @JvmStatic
    fun settingsTitle(): String = "Settings"
}
