/*
 * Records the options a popup builder receives as plain fields and packs them into the settings
 * model sent to the client. The listeners and the cancel callback stay on the host and are read by
 * the popup itself. Until a setter changes them, the popup cancels on a click outside, on window
 * deactivation and by the cancel key, but not when another window opens. It also does not request
 * focus and is not resizable, movable or modal.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import com.jetbrains.rd.ide.model.BePopupSettingsModel
import java.awt.Component
import java.awt.Dimension
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

/** What a popup builder was told for the popup a remote client will show. */
class BePopupSettings(val session: ClientAppSession) {
    /**
     * Copy-on-write, so a listener can be added while the popup iterates over the list. Null
     * entries are allowed; the popup skips them.
     */
    val popupListeners = CopyOnWriteArrayList<JBPopupListener?>()

    private var myTitle: String? = null
    private var myAdText: String? = null
    private var myRequestFocus = false
    private var myResizable = false
    private var myMovable = false
    private var myModal = false
    private var myCancelOnClickOutside = true
    private var myCancelOnWindowDeactivation = true
    private var myCancelOnOtherWindowOpen = false
    private var myCancelKeyEnabled = true
    /**
     * Sent as separate width and height. A null size sends both as null.
     */
    private var myMinimumSize: Dimension? = null
    private var myDimensionServiceKey: String? = null
    private var myUseKeyForXYLocation = false
    /**
     * Not part of the client model. Only the popup reads it, through cancelCallback.
     */
    private var myCancelCallback: Computable<Boolean>? = null

    // Host-side parts kept with the popup

    /** Asked before the client's cancel closes the popup; false keeps it open. */
    val cancelCallback: Computable<Boolean>? get() = myCancelCallback

    fun setTitle(title: String) { myTitle = title }
    fun setAdText(adText: String?) { myAdText = adText }
    fun setRequestFocus(requestFocus: Boolean) { myRequestFocus = requestFocus }
    fun setResizable(resizable: Boolean) { myResizable = resizable }
    fun setMovable(movable: Boolean) { myMovable = movable }
    fun setModal(modal: Boolean) { myModal = modal }
    fun setCancelOnClickOutside(cancel: Boolean) { myCancelOnClickOutside = cancel }
    fun setCancelOnWindowDeactivation(cancel: Boolean) { myCancelOnWindowDeactivation = cancel }
    fun setCancelOnOtherWindowOpen(cancel: Boolean) { myCancelOnOtherWindowOpen = cancel }
    fun setCancelKeyEnabled(enabled: Boolean) { myCancelKeyEnabled = enabled }
    fun setMinimumSize(size: Dimension?) { myMinimumSize = size }
    fun setDimensionServiceKey(key: String?) { myDimensionServiceKey = key }
    fun setUseKeyForXYLocation(use: Boolean) { myUseKeyForXYLocation = use }
    fun setCancelCallback(callback: Computable<Boolean>?) { myCancelCallback = callback }
    // The client's popup model has no place for host components or pinning: these are not sent.
    fun setFooter(footer: JComponent?) {}
    fun setLeftToolbarComponent(component: Component?) {}
    fun setRightToolbarComponent(component: ActiveComponent?) {}
    fun setPinCallback(callback: Processor<in JBPopup?>?) {}

    /**
     * Only the fields listed here reach the client. The session, the listeners and the cancel
     * callback stay on the host.
     */
    fun toBeModel() = BePopupSettingsModel(
        title = myTitle,
        adText = myAdText,
        requestFocus = myRequestFocus,
        resizable = myResizable,
        movable = myMovable,
        modal = myModal,
        cancelOnClickOutside = myCancelOnClickOutside,
        cancelOnWindowDeactivation = myCancelOnWindowDeactivation,
        cancelOnOtherWindowOpen = myCancelOnOtherWindowOpen,
        cancelKeyEnabled = myCancelKeyEnabled,
        minWidth = myMinimumSize?.width,
        minHeight = myMinimumSize?.height,
        dimensionServiceKey = myDimensionServiceKey,
        useKeyForXYLocation = myUseKeyForXYLocation,
    )
}
