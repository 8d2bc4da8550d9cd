/*
 * Extends PopupChooserBuilder so that setter calls are copied into two extra stores as well as the
 * base builder: a BePopupSettings bound to the client session, and a BeListPopupContentProvider
 * wrapped around the same list, table or tree. Most overridden setters record the value first and
 * then delegate to super, which keeps the base builder and the recorded state in step. createPopup
 * builds the base popup inside BackendFeelLuckyUiHelper.allowComponentPopup. Unless a guard state
 * is set, it then either attaches the content provider to a BackendBeAbstractPopup or returns a
 * new BackendBeAbstractPopup made from the settings and provider. Setters must run before
 * createPopup for their values to reach the returned popup.
 */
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

/**
 * T is the element type of the chooser and of the content provider. Each constructor accepts only
 * one of JList, JTable or JTree and hands that same component to both super and the provider.
 */
class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {
    /**
     * Holds popup-level options such as title, footer, toolbars, sizing and cancel behaviour,
     * gathered from setter calls; createPopup reads its session and passes it to a new
     * BackendBeAbstractPopup.
     */
    private val settings: BePopupSettings
    /**
     * Holds content-level options such as chosen and selected callbacks, filtering namer,
     * autoselect flags and font; createPopup attaches it to the popup it returns, except when a
     * guard state is present.
     */
    private val contentProvider: BeListPopupContentProvider<T>

    constructor(
        session: ClientAppSession,
        list: JList<T>
    ) : super(list) {
        this.contentProvider = BeListPopupContentProvider(list)
        settings = BePopupSettings(session)

        // Lets the provider adjust the settings from the wrapped component; it has to come after
        // settings is assigned, because the val is read here.
        contentProvider.modifySettings(settings)
    }

    constructor(session: ClientAppSession, table: JTable) : super(table) {
        this.contentProvider = BeListPopupContentProvider(table)
        settings = BePopupSettings(session)

        // Same order as the list constructor: settings must exist before the provider may modify
        // it.
        contentProvider.modifySettings(settings)
    }

    constructor(session: ClientAppSession, tree: JTree) : super(tree) {
        this.contentProvider = BeListPopupContentProvider(tree)
        settings = BePopupSettings(session)

        // Same order as the list constructor: settings must exist before the provider may modify
        // it.
        contentProvider.modifySettings(settings)
    }

    /**
     * Has no override modifier, and each call returns a new empty JBScrollPane that holds none of
     * the builder's content.
     */
    fun getScrollPane(): JScrollPane {
        return JBScrollPane()
    }

    override fun getPreferableFocusComponent(): JComponent {
        return super.getPreferableFocusComponent()
    }

    /**
     * The title goes into settings before super, and the method returns this instead of super's
     * result.
     */
    override fun setTitle(title: String): PopupChooserBuilder<T> {
        settings.setTitle(title)
        super.setTitle(title)
        return this
    }

    override fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> {
        // The provider keeps the single-item callback so the backend popup can call it, and the
        // base builder gets the same callback.
        contentProvider.setItemChosenCallBack(callback)
        return super.setItemChosenCallback(callback)
    }

    override fun setItemsChosenCallback(callback: Consumer<in Set<T>?>): IPopupChooserBuilder<T> {
        // The multi-selection callback receives a possibly null Set and is kept separately from
        // the single-item one.
        contentProvider.setItemsChosenCallBack(callback)
        return super.setItemsChosenCallback(callback)
    }

    override fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T> {
        // The Runnable overload is stored in its own slot on the provider rather than as a
        // Consumer.
        contentProvider.setItemChosenRunnable(runnable)
        return super.setItemChosenCallback(runnable)
    }

    /**
     * Only the two-argument overload below writes the ad text into settings; this one just
     * forwards to super.
     */
    override fun setAdText(ad: String?): PopupChooserBuilder<T> {
        return super.setAdText(ad)
    }

    override fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T> {
        // Only the text is recorded; the alignment goes only to super.
        settings.setAdText(ad)
        return super.setAdText(ad, alignment)
    }

    override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> {
        settings.setCancelOnClickOutside(cancelOnClickOutside)
        return super.setCancelOnClickOutside(cancelOnClickOutside)
    }

    override fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> {
        settings.setCancelOnOtherWindowOpen(cancelOnWindow)
        return super.setCancelOnOtherWindowOpen(cancelOnWindow)
    }

    override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> {
        settings.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
        return super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
    }

    override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> {
        // The south component is recorded as the settings footer.
        settings.setFooter(cmp)
        return super.setSouthComponent(cmp)
    }

    override fun setCouldPin(callback: Processor<in JBPopup?>?): PopupChooserBuilder<T> {
        // The pin callback may be null and is stored as given.
        settings.setPinCallback(callback)
        return super.setCouldPin(callback)
    }

    override fun setFocusOwners(focusOwners: Array<Component>): PopupChooserBuilder<T> {
        return super.setFocusOwners(focusOwners)
    }

    override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> {
        settings.setRequestFocus(requestFocus)
        return super.setRequestFocus(requestFocus)
    }

    override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> {
        settings.setResizable(forceResizable)
        return super.setResizable(forceResizable)
    }

    override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> {
        settings.setMovable(forceMovable)
        return super.setMovable(forceMovable)
    }

    override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> {
        settings.setDimensionServiceKey(key)
        return super.setDimensionServiceKey(key)
    }

    override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> {
        // The flag is stored under the settings name for using the dimension key to place the
        // popup's X/Y location.
        settings.setUseKeyForXYLocation(use)
        return super.setUseDimensionServiceForXYLocation(use)
    }

    override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> {
        // The command button becomes the right toolbar component; setSettingButton below fills the
        // left one.
        settings.setRightToolbarComponent(commandButton)
        return super.setCommandButton(commandButton)
    }

    override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> {
        settings.setModal(modalContext)
        return super.setModalContext(modalContext)
    }

    override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> {
        // A null dimension is forwarded to both settings and super without checks.
        settings.setMinimumSize(dimension)
        return super.setMinSize(dimension)
    }

    override fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T> {
        return super.registerKeyboardAction(keyStroke, actionListener)
    }

    override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> {
        settings.setCancelKeyEnabled(enabled)
        return super.setCancelKeyEnabled(enabled)
    }

    override fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> {
        settings.setCancelCallback(callback)
        return super.setCancelCallback(callback)
    }

    override fun setSettingButton(button: Component?): PopupChooserBuilder<T> {
        settings.setLeftToolbarComponent(button)
        return super.setSettingButton(button)
    }

    override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> {
        // Close-on-Enter is a content behaviour, so it goes to the provider and not to settings.
        contentProvider.setCloseOnEnter(closeOnEnter)
        return super.setCloseOnEnter(closeOnEnter)
    }

    override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> {
        // Each call appends to settings.popupListeners, so calling it twice with one listener adds
        // it twice if that collection is a list; null is passed through.
        settings.popupListeners.add(listener)
        return super.addListener(listener)
    }

    override fun isAutoselectOnMouseMove(): Boolean {
        return super.isAutoselectOnMouseMove()
    }


    override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> {
        return super.setEastComponent(cmp)
    }

    override fun setFilteringEnabled(namer: Function<Any?, String?>?): PopupChooserBuilder<T> {
        // When a guard state is active, the provider gets a null namer and so records no
        // filtering, while super still gets the real namer. Without a guard, a non-null namer is
        // wrapped in a Function that calls namer.fun(t), which adapts it to the provider's
        // parameter type; a null namer stays null.
        val finalNamer = if (BackendBeAbstractPopup.getGuardState() != null)
            null
        else if (namer != null)
            Function { t: Any? -> namer.`fun`(t) }
        else null
        contentProvider.setNamerForFiltering(finalNamer)
        return super.setFilteringEnabled(namer)
    }

    override fun setNamerForFiltering(namer: Function<in T, String?>?): PopupChooserBuilder<T> {
        // The typed namer needs no adapting, and the guard state is not checked here.
        contentProvider.setNamerForFiltering(namer)
        return super.setNamerForFiltering(namer)
    }

    override fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> {
        contentProvider.setFilterAlwaysVisible(state)
        return super.setFilterAlwaysVisible(state)
    }

    override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.setAutoselectOnMove(doAutoSelect)
        return super.setAutoselectOnMouseMove(doAutoSelect)
    }

    override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.setAutoSelectIfEmpty(autoSelect)
        return super.setAutoSelectIfEmpty(autoSelect)
    }

    override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> {
        return super.setSelectionMode(selection)
    }

    override fun setSelectedValue(preselection: T?, shouldScroll: Boolean): IPopupChooserBuilder<T> {
        // The provider records only the scroll flag; the preselected value itself goes only to
        // super.
        contentProvider.setShouldScrollToPreselectedValue(shouldScroll)
        return super.setSelectedValue(preselection, shouldScroll)
    }

    override fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> {
        // A null callback is passed to both the provider and super.
        contentProvider.setItemSelectedCallback(c)
        return super.setItemSelectedCallback(c)
    }

    override fun setFont(f: Font?): IPopupChooserBuilder<T> {
        // The font is applied through the provider, not through settings.
        contentProvider.setFont(f)
        return super.setFont(f)
    }

    override fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> {
        return super.setRenderer(renderer)
    }

    override fun getVisibleRowCount(): Int {
        return super.getVisibleRowCount()
    }

    override fun setAlpha(alpha: Float): PopupChooserBuilder<T> {
        return super.setAlpha(alpha)
    }

    override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T> {
        return super.setMayBeParent(mayBeParent)
    }

    override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> {
        return super.setVisibleRowCount(visibleRowCount)
    }

    override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> {
        return super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
    }

    override fun isAutoPackHeightOnFiltering(): Boolean {
        return super.isAutoPackHeightOnFiltering()
    }


    /**
     * Returns whatever chooser component the base builder built from the list, table or tree.
     */
    override fun getChooserComponent(): JComponent {
        return super.getChooserComponent()
    }

    override fun getItemsNamer(): Function<in T, String>? {
        return super.getItemsNamer()
    }

    override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> {
        return super.addAdditionalChooseKeystroke(keyStroke)
    }

    override fun setAccessibleName(title: String?): IPopupChooserBuilder<T> {
        return super.setAccessibleName(title)
    }

    /**
     * Exposes the base builder's background updater unchanged, and the provider does not track it.
     */
    override fun getBackgroundUpdater(): GenericListComponentUpdater<T?>? {
        return super.getBackgroundUpdater()
    }

    override fun withHintUpdateSupply(): IPopupChooserBuilder<T> {
        return super.withHintUpdateSupply()
    }

    override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> {
        return super.setContentSplitter(splitter)
    }

    override fun createPopup(): JBPopup {
        // The guard state is read before the popup is built, so the later branch depends on its
        // value when createPopup is entered.
        val guardState = BackendBeAbstractPopup.getGuardState()
        // super.createPopup runs inside allowComponentPopup from the helper bound to this session,
        // and the popup it produces is returned through that call.
        val popup = BackendFeelLuckyUiHelper.getInstance(settings.session).allowComponentPopup {
            super.createPopup()
        }

        // With a guard active, the base popup is returned without a content provider attached.
        if (guardState != null) return popup

        // If the base popup is already a BackendBeAbstractPopup, it is reused and given the
        // provider. Otherwise a new BackendBeAbstractPopup is built from settings and the
        // provider, and the base popup is not returned.
        return if (popup is BackendBeAbstractPopup<*>)
        {
            popup.setPopupContentProvider(contentProvider)
            popup
        } else
        {
            BackendBeAbstractPopup<T>(settings, contentProvider)
        }
    }

    /**
     * Adds no behaviour and leaves layout of the center component to super.
     */
    override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
        super.addCenterComponentToContentPane(contentPane, component)
    }
}
