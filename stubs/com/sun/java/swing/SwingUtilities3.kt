// Stand-in for the JDK's internal com.sun.java.swing.SwingUtilities3 (its package is not exported to the build).
package com.sun.java.swing

import java.awt.Container
import javax.swing.JComponent

object SwingUtilities3 {
    private const val VSYNC_REQUESTED = "SwingUtilities3.vsyncRequested"

    @JvmStatic
    fun isVsyncRequested(container: Container): Boolean =
        ((container as? javax.swing.RootPaneContainer)?.rootPane as JComponent?)?.getClientProperty(VSYNC_REQUESTED) == true

    @JvmStatic
    fun setVsyncRequested(container: Container, requested: Boolean) {
        (container as? javax.swing.RootPaneContainer)?.rootPane?.putClientProperty(VSYNC_REQUESTED, requested)
    }
}
