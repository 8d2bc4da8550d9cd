/*
 * Adapts a JList, JTable or JTree to a client-side list popup. toBeModel takes a snapshot of the
 * rows as text, the multi-selection flag and the current selection. selected and choose take row
 * indices from the client, set them as the component's selection, then call the registered
 * callbacks. Rows are read from the component again on each call, so indices always refer to its
 * current rows. Any other component has no rows, so nothing can be selected or chosen.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.rd.ide.model.BeListPopup
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListSelectionModel

/** The rows of a list, table or tree shown in a remote popup, and what runs when the client picks them. */
class BeListPopupContentProvider<T>(private val component: JComponent) {
    /**
     * Gets the first chosen row's value. The set callback below gets all chosen values, in the
     * order the client sent them.
     */
    private var itemChosenCallback: Consumer<in T>? = null
    private var itemsChosenCallback: Consumer<in Set<T>?>? = null
    private var itemChosenRunnable: Runnable? = null
    private var itemSelectedCallback: Consumer<in T>? = null
    /**
     * Its presence alone turns on filtering in the model, because namer != null is sent as that
     * flag.
     */
    private var namer: Function<in T, String?>? = null
    /**
     * Read through closesOnChoose. The default true makes choosing close the popup.
     */
    private var closeOnEnter = true
    private var filterAlwaysVisible = false
    private var autoselectOnMove = false
    private var autoSelectIfEmpty = false
    private var shouldScrollToPreselectedValue = false
    private var font: Font? = null

    fun setItemChosenCallBack(callback: Consumer<in T>) { itemChosenCallback = callback }
    fun setItemsChosenCallBack(callback: Consumer<in Set<T>?>) { itemsChosenCallback = callback }
    fun setItemChosenRunnable(runnable: Runnable) { itemChosenRunnable = runnable }
    fun setItemSelectedCallback(callback: Consumer<in T>?) { itemSelectedCallback = callback }
    fun setNamerForFiltering(namer: Function<in T, String?>?) { this.namer = namer }
    fun setCloseOnEnter(closeOnEnter: Boolean) { this.closeOnEnter = closeOnEnter }
    fun setFilterAlwaysVisible(state: Boolean) { filterAlwaysVisible = state }
    fun setAutoselectOnMove(autoselect: Boolean) { autoselectOnMove = autoselect }
    fun setAutoSelectIfEmpty(autoSelect: Boolean) { autoSelectIfEmpty = autoSelect }
    fun setShouldScrollToPreselectedValue(scroll: Boolean) { shouldScrollToPreselectedValue = scroll }
    fun setFont(font: Font?) { this.font = font }

    /** A chooser takes the keyboard focus to move through its rows. */
    fun modifySettings(settings: BePopupSettings) {
        settings.setRequestFocus(true)
    }

    /** Whether choosing closes the popup. */
    val closesOnChoose: Boolean get() = closeOnEnter

    /**
     * A table contributes column 0 of each row. A tree contributes the last path component of each
     * visible row, so children of collapsed nodes are not included. The casts to T are not checked
     * at this point.
     */
    @Suppress("UNCHECKED_CAST")
    private fun values(): List<T> = when (component) {
        is JList<*> -> (0 until component.model.size).map { component.model.getElementAt(it) as T }
        is JTable -> (0 until component.rowCount).map { component.getValueAt(it, 0) as T }
        is JTree -> (0 until component.rowCount).map { component.getPathForRow(it).lastPathComponent as T }
        else -> emptyList()
    }

    /**
     * For a list, a JLabel renderer's text comes first, then the namer, then toString. A table
     * joins all columns with two spaces and shows null as empty, so the row ("a", null, "3")
     * becomes "a    3".
     */
    private fun text(row: Int, value: T): String = when (component) {
        is JList<*> -> {
            @Suppress("UNCHECKED_CAST")
            val list = component as JList<T>
            // The renderer is asked for the unselected, unfocused look.
            val rendered = list.cellRenderer?.getListCellRendererComponent(list, value, row, false, false)
            (rendered as? JLabel)?.text ?: namer?.`fun`(value) ?: value.toString()
        }
        is JTable -> (0 until component.columnCount).joinToString("  ") { component.getValueAt(row, it)?.toString().orEmpty() }
        else -> namer?.`fun`(value) ?: value.toString()
    }

    /**
     * Gives -1 when nothing is selected. A tree reports its lead selection row.
     */
    private fun selectedIndex(): Int = when (component) {
        is JList<*> -> component.selectedIndex
        is JTable -> component.selectedRow
        is JTree -> component.leadSelectionRow
        else -> -1
    }

    /**
     * Only JList, JTable and JTree are changed. Other components ignore the call.
     */
    private fun select(rows: List<Int>) {
        val indices = rows.toIntArray()
        when (component) {
            is JList<*> -> component.selectedIndices = indices
            is JTable -> {
                // The selection is cleared first, then each row is added as its own one-row
                // interval, so rows that are not next to each other all stay selected.
                component.clearSelection()
                rows.forEach { component.addRowSelectionInterval(it, it) }
            }
            is JTree -> component.selectionRows = indices
        }
    }

    fun toBeModel(settings: BePopupSettings): BeListPopup {
        val items = values().mapIndexed { row, value -> text(row, value) }
        // Only a list not in SINGLE_SELECTION mode allows several rows. Tables and trees are
        // always sent as single-selection.
        val multiple = (component as? JList<*>)?.selectionMode?.let { it != ListSelectionModel.SINGLE_SELECTION } ?: false
        return BeListPopup(
            settings.toBeModel(), items, multiple, namer != null, filterAlwaysVisible, autoselectOnMove,
            autoSelectIfEmpty, shouldScrollToPreselectedValue, selectedIndex()
        )
    }

    /** The client moved its selection to [row]. */
    fun selected(row: Int) {
        // An index outside the current rows, or a null value at that row, stops here without
        // changing the selection.
        val value = values().getOrNull(row) ?: return
        select(listOf(row))
        itemSelectedCallback?.consume(value)
    }

    /** The client chose [rows]: they are selected in the component, then the callbacks run. */
    fun choose(rows: List<Int>) {
        val values = values()
        // Indices outside the current rows are dropped. For example, [2, 7] with five rows leaves
        // [2]. A duplicate index stays in the list, but the set passed to the callback holds it
        // once.
        val chosen = rows.filter { it in values.indices }
        if (chosen.isEmpty()) return
        select(chosen)
        // Order: the runnable first, then the single-value callback, then the set callback.
        itemChosenRunnable?.run()
        itemChosenCallback?.consume(values[chosen.first()])
        itemsChosenCallback?.consume(chosen.mapTo(LinkedHashSet()) { values[it] })
    }
}
