// Stand-in for the host IDE platform's row of a UI DSL list cell renderer.
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.Icon
import javax.swing.JList

interface LcrRow<T> {
    val list: JList<out T>
    val value: T
    val index: Int
    val selected: Boolean
    fun icon(icon: Icon)
    fun text(text: String)
}
