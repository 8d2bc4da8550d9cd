package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.GenericListComponentUpdater
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {
    private val settings: BePopupSettings
    private val contentProvider: BeListPopupContentProvider<T>

    constructor(
        session: ClientAppSession,
        list: JList<T>
    ) : super(list) {
        this.contentProvider = BeListPopupContentProvider(list as JComponent)
        settings = BePopupSettings(session)

        contentProvider.modifySettings(settings)
    }

    constructor(session: ClientAppSession, table: JTable) : super(table) {
        this.contentProvider = BeListPopupContentProvider(table as JComponent)
        settings = BePopupSettings(session)

        contentProvider.modifySettings(settings)
    }

    constructor(session: ClientAppSession, tree: JTree) : super(tree) {
        this.contentProvider = BeListPopupContentProvider(tree as JComponent)
        settings = BePopupSettings(session)

        contentProvider.modifySettings(settings)
    }

    fun getScrollPane(): JScrollPane {
        return JBScrollPane()
    }

    override fun getPreferableFocusComponent(): JComponent {
        return super.getPreferableFocusComponent()
    }

    override fun setTitle(title: String): PopupChooserBuilder<T> {
        settings.setTitle(title)
        super.setTitle(title)
        return this
    }

    override fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> {
        contentProvider.setItemChosenCallBack(callback)
        val builder = super.setItemChosenCallback(callback)
        return builder
    }

    override fun setItemsChosenCallback(callback: Consumer<in Set<T>?>): IPopupChooserBuilder<T> {
        contentProvider.setItemsChosenCallBack(callback)
        val builder = super.setItemsChosenCallback(callback)
        return builder
    }

    override fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T> {
        contentProvider.setItemChosenRunnable(runnable)
        val builder = super.setItemChosenCallback(runnable)
        return builder
    }

    override fun setAdText(ad: String?): PopupChooserBuilder<T> {
        val builder = super.setAdText(ad)
        return builder
    }

    override fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T> {
        settings.setAdText(ad)
        val builder = super.setAdText(ad, alignment)
        return builder
    }

    override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> {
        settings.setCancelOnClickOutside(cancelOnClickOutside)
        val builder = super.setCancelOnClickOutside(cancelOnClickOutside)
        return builder
    }

    override fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> {
        settings.setCancelOnOtherWindowOpen(cancelOnWindow)
        val builder = super.setCancelOnOtherWindowOpen(cancelOnWindow)
        return builder
    }

    override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> {
        settings.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
        val builder = super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
        return builder
    }

    override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> {
        settings.setFooter(cmp)
        val builder = super.setSouthComponent(cmp)
        return builder
    }

    override fun setCouldPin(callback: Processor<in JBPopup?>?): PopupChooserBuilder<T> {
        settings.setPinCallback(callback)
        val builder = super.setCouldPin(callback)
        return builder
    }

    override fun setFocusOwners(focusOwners: Array<Component>): PopupChooserBuilder<T> {
        val builder = super.setFocusOwners(focusOwners)
        return builder
    }

    override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> {
        settings.setRequestFocus(requestFocus)
        val builder = super.setRequestFocus(requestFocus)
        return builder
    }

    override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> {
        settings.setResizable(forceResizable)
        val builder = super.setResizable(forceResizable)
        return builder
    }

    override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> {
        settings.setMovable(forceMovable)
        val builder = super.setMovable(forceMovable)
        return builder
    }

    override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> {
        settings.setDimensionServiceKey(key)
        val builder = super.setDimensionServiceKey(key)
        return builder
    }

    override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> {
        settings.setUseKeyForXYLocation(use)
        val builder = super.setUseDimensionServiceForXYLocation(use)
        return builder
    }

    override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> {
        settings.setRightToolbarComponent(commandButton)
        val builder = super.setCommandButton(commandButton)
        return builder
    }

    override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> {
        settings.setModal(modalContext)
        val builder = super.setModalContext(modalContext)
        return builder
    }

    override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> {
        settings.setMinimumSize(dimension)
        val builder = super.setMinSize(dimension)
        return builder
    }

    override fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T> {
        val builder = super.registerKeyboardAction(keyStroke, actionListener)
        return builder
    }

    override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> {
        settings.setCancelKeyEnabled(enabled)
        val builder = super.setCancelKeyEnabled(enabled)
        return builder
    }

    override fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> {
        settings.setCancelCallback(callback)
        val builder = super.setCancelCallback(callback)
        return builder
    }

    override fun setSettingButton(button: Component?): PopupChooserBuilder<T> {
        settings.setLeftToolbarComponent(button)
        val builder = super.setSettingButton(button)
        return builder
    }

    override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> {
        contentProvider.setCloseOnEnter(closeOnEnter)
        val builder = super.setCloseOnEnter(closeOnEnter)
        return builder
    }

    override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> {
        settings.popupListeners.add(listener)
        val builder = super.addListener(listener)
        return builder
    }

    override fun isAutoselectOnMouseMove(): Boolean {
        return super.isAutoselectOnMouseMove()
    }


    override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> {
        val builder = super.setEastComponent(cmp)
        return builder
    }

    override fun setFilteringEnabled(namer: Function<Any?, String?>?): PopupChooserBuilder<T> {
        val finalNamer = if (BackendBeAbstractPopup.getGuardState() != null)
            null
        else if (namer != null)
            Function { t: Any? -> namer.`fun`(t) }
        else null
        contentProvider.setNamerForFiltering(finalNamer)
        val builder = super.setFilteringEnabled(namer)
        return builder
    }

    override fun setNamerForFiltering(namer: Function<in T, String?>?): PopupChooserBuilder<T> {
        contentProvider.setNamerForFiltering(namer)
        val builder = super.setNamerForFiltering(namer)
        return builder
    }

    override fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> {
        contentProvider.setFilterAlwaysVisible(state)
        val builder = super.setFilterAlwaysVisible(state)
        return builder
    }

    override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.setAutoselectOnMove(doAutoSelect)
        val builder = super.setAutoselectOnMouseMove(doAutoSelect)
        return builder
    }

    override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.setAutoSelectIfEmpty(autoSelect)
        val builder = super.setAutoSelectIfEmpty(autoSelect)
        return builder
    }

    override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> {
        val builder = super.setSelectionMode(selection)
        return builder
    }

    override fun setSelectedValue(preselection: T?, shouldScroll: Boolean): IPopupChooserBuilder<T> {
        contentProvider.setShouldScrollToPreselectedValue(shouldScroll)
        val builder = super.setSelectedValue(preselection, shouldScroll)
        return builder
    }

    override fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> {
        contentProvider.setItemSelectedCallback(c)
        val builder = super.setItemSelectedCallback(c)
        return builder
    }

    override fun setFont(f: Font?): IPopupChooserBuilder<T> {
        contentProvider.setFont(f)
        val builder = super.setFont(f)
        return builder
    }

    override fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> {
        val builder = super.setRenderer(renderer)
        return builder
    }

    override fun getVisibleRowCount(): Int {
        return super.getVisibleRowCount()
    }

    override fun setAlpha(alpha: Float): PopupChooserBuilder<T> {
        val builder = super.setAlpha(alpha)
        return builder
    }

    override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T> {
        val builder = super.setMayBeParent(mayBeParent)
        return builder
    }

    override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> {
        val builder = super.setVisibleRowCount(visibleRowCount)
        return builder
    }

    override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> {
        val builder = super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
        return builder
    }

    override fun isAutoPackHeightOnFiltering(): Boolean {
        return super.isAutoPackHeightOnFiltering()
    }


    override fun getChooserComponent(): JComponent {
        return super.getChooserComponent()
    }

    override fun getItemsNamer(): Function<in T, String>? {
        return super.getItemsNamer()
    }

    override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> {
        val builder = super.addAdditionalChooseKeystroke(keyStroke)
        return builder
    }

    override fun setAccessibleName(title: String?): IPopupChooserBuilder<T> {
        val builder = super.setAccessibleName(title)
        return builder
    }

    override fun getBackgroundUpdater(): GenericListComponentUpdater<T?>? {
        return super.getBackgroundUpdater()
    }

    override fun withHintUpdateSupply(): IPopupChooserBuilder<T> {
        val builder = super.withHintUpdateSupply()
        return builder
    }

    override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> {
        val builder = super.setContentSplitter(splitter)
        return builder
    }

    override fun createPopup(): JBPopup {
        val guardState = BackendBeAbstractPopup.getGuardState()
        val popup = BackendFeelLuckyUiHelper.getInstance(settings.session).allowComponentPopup {
            super.createPopup()
        } as JBPopup

        if (guardState != null) return popup

        return if (popup is BackendBeAbstractPopup<*>)
        {
            popup.setPopupContentProvider(contentProvider)
            popup
        } else
        {
            BackendBeAbstractPopup<T>(settings, contentProvider)
        }
    }

    override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
        super.addCenterComponentToContentPane(contentPane, component)
    }
}
