// Stand-in for the host IDE platform's titled border.
package com.intellij.ui.border

import java.awt.Insets
import javax.swing.border.TitledBorder

open class IdeaTitledBorder(title: String, indent: Int, val outsideInsets: Insets) : TitledBorder(title) {
    val insideInsets: Insets = Insets(0, indent, 0, 0)
}
