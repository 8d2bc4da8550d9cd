/*
 * For each cell, runs renderContent on a row object that gathers the row's texts and its first
 * icon, then puts them on one label. The label is reused for every cell and coloured from the
 * list's selection colours or its normal colours.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import java.awt.Component
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Renders a list row for a remote client as one label with the texts and icon that renderContent gives the row. */
class BeUIDslListRowRenderer<T>(private val renderContent: (LcrRow<T>) -> Unit) : ListCellRenderer<T> {
    /**
     * One label serves every cell, so each call overwrites its text, icon and colours. It is
     * opaque so that the background it is given is painted.
     */
    private val label = JLabel().apply { isOpaque = true }

    override fun getListCellRendererComponent(
        list: JList<out T>, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean
    ): Component {
        val texts = ArrayList<String>()
        var rowIcon: Icon? = null
        renderContent(object : LcrRow<T> {
            override val list = list
            override val value = value
            override val index = index
            override val selected = isSelected
            // Only the first icon is kept, and later ones are ignored.
            override fun icon(icon: Icon) { if (rowIcon == null) rowIcon = icon }
            override fun text(text: String) { texts += text }
        })
        // Texts are joined with single spaces, so "Main" and "src" give "Main src", and no texts
        // give an empty label.
        label.text = texts.joinToString(" ")
        label.icon = rowIcon
        label.background = if (isSelected) list.selectionBackground else list.background
        label.foreground = if (isSelected) list.selectionForeground else list.foreground
        return label
    }
}
