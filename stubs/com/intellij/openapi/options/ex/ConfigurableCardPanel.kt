// Stand-in for the host IDE platform's panel of settings pages.
package com.intellij.openapi.options.ex

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JPanel

class ConfigurableCardPanel {
    companion object {
        /** The page's component, reset to the current settings. */
        @JvmStatic
        fun createConfigurableComponent(configurable: Configurable): JComponent =
            (configurable.createComponent() ?: JPanel()).also { configurable.reset() }
    }
}
