// Stand-in for the host IDE platform's scroll pane.
package com.intellij.ui.components

import javax.swing.JScrollPane

open class JBScrollPane : JScrollPane()
