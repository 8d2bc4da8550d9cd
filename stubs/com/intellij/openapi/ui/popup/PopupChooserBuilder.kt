// Stand-in for the host IDE platform's builder of a chooser popup over a list, table or tree:
// the setters that touch the component apply to it, the others only chain; createPopup gives a
// plain host popup over the component.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.ui.GenericListComponentUpdater
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

open class PopupChooserBuilder<T> private constructor(private val component: JComponent) : IPopupChooserBuilder<T> {
    private var namer: Function<in T, String?>? = null
    private var autoselectOnMouseMove = false
    private var autoPackHeightOnFiltering = true

    constructor(list: JList<T>) : this(list as JComponent)
    constructor(table: JTable) : this(table as JComponent)
    constructor(tree: JTree) : this(tree as JComponent)

    @Suppress("UNCHECKED_CAST")
    private val list: JList<T>? get() = component as? JList<T>

    open fun getPreferableFocusComponent(): JComponent = component
    open fun getChooserComponent(): JComponent = component
    open fun setTitle(title: String): PopupChooserBuilder<T> = this
    /**
     * The callback is stored nowhere, so choosing an item never calls it, unlike the platform
     * builder, which calls it with the chosen item.
     */
    open fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> = this
    open fun setItemsChosenCallback(callback: Consumer<in Set<T>?>): IPopupChooserBuilder<T> = this
    open fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T> = this
    open fun setAdText(ad: String?): PopupChooserBuilder<T> = this
    open fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T> = this
    open fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> = this
    open fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> = this
    open fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> = this
    open fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> = this
    open fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> = this
    open fun setCouldPin(callback: Processor<in JBPopup?>?): PopupChooserBuilder<T> = this
    open fun setFocusOwners(focusOwners: Array<Component>): PopupChooserBuilder<T> = this
    open fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> = this
    open fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> = this
    open fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> = this
    open fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> = this
    open fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> = this
    open fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> = this
    open fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> = this
    open fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> = this
    open fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T> = this
    open fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> = this
    open fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> = this
    open fun setSettingButton(button: Component?): PopupChooserBuilder<T> = this
    open fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> = this
    open fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> = this
    open fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> = this
    open fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> = this
    open fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> = this
    open fun setAlpha(alpha: Float): PopupChooserBuilder<T> = this
    open fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T> = this
    open fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> = this
    open fun withHintUpdateSupply(): IPopupChooserBuilder<T> = this
    open fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> = this
    open fun getBackgroundUpdater(): GenericListComponentUpdater<T?>? = null

    /**
     * Only the namer is kept, for getItemsNamer; no filter field is added, unlike the platform
     * popup, which narrows its items as the user types.
     */
    open fun setFilteringEnabled(namer: Function<Any?, String?>?): PopupChooserBuilder<T> = apply { this.namer = namer }
    open fun setNamerForFiltering(namer: Function<in T, String?>?): PopupChooserBuilder<T> = apply { this.namer = namer }
    @Suppress("UNCHECKED_CAST")
    open fun getItemsNamer(): Function<in T, String>? = namer as Function<in T, String>?

    open fun isAutoselectOnMouseMove(): Boolean = autoselectOnMouseMove
    open fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> = apply { autoselectOnMouseMove = doAutoSelect }
    open fun isAutoPackHeightOnFiltering(): Boolean = autoPackHeightOnFiltering
    open fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> =
        apply { this.autoPackHeightOnFiltering = autoPackHeightOnFiltering }

    open fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> = apply { list?.selectionMode = selection }
    open fun setSelectedValue(preselection: T?, shouldScroll: Boolean): IPopupChooserBuilder<T> =
        apply { list?.setSelectedValue(preselection, shouldScroll) }
    open fun setFont(f: Font?): IPopupChooserBuilder<T> = apply { component.font = f }
    open fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> = apply { list?.cellRenderer = renderer }
    open fun getVisibleRowCount(): Int = list?.visibleRowCount ?: 0
    open fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> = apply { list?.visibleRowCount = visibleRowCount }
    open fun setAccessibleName(title: String?): IPopupChooserBuilder<T> =
        apply { component.accessibleContext.accessibleName = title }

    open fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
        contentPane?.add(component, BorderLayout.CENTER)
    }

    override fun createPopup(): JBPopup = HostPopup()

    /** The host's own popup; there is no screen to show it on here. */
    private class HostPopup : JBPopup {
        private var visible = false
        // Only the flag changes and no window opens, unlike the platform popup, which appears
        // centred on the focused component.
        override fun showInFocusCenter() { visible = true }
        override fun cancel() { visible = false }
        override fun isVisible(): Boolean = visible
        override fun dispose() = cancel()
    }
}
