// Stand-in for the host IDE platform's scaled UI helpers (scale 1) and theme names.
package com.intellij.util.ui

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

object JBUI {
    /**
     * Returns the value unchanged, where the platform multiplies it by the current UI scale.
     */
    @JvmStatic
    fun scale(value: Float): Float = value

    object Panels {
        @JvmStatic
        fun simplePanel(component: Component): JPanel = JPanel(BorderLayout()).apply { add(component, BorderLayout.CENTER) }
    }

    object CurrentTheme {
        object StatusBar {
            object Widget {
                @JvmStatic
                fun borderName(): String = "StatusBar.Widget.border"

                @JvmStatic
                fun iconBorderName(): String = "StatusBar.Widget.iconBorder"
            }
        }
    }
}
