// Stand-in for the host IDE platform's label.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel(text: String) : JLabel(text)
