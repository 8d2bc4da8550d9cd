// Stand-in for the host IDE platform's Swing utilities.
package com.intellij.util

import java.awt.Component
import javax.swing.SwingUtilities

object IJSwingUtilities {
    @JvmStatic
    fun updateComponentTreeUI(component: Component?) {
        if (component != null) SwingUtilities.updateComponentTreeUI(component)
    }
}
