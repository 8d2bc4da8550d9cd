package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The control that the client of [session] shows for [component], converted directly instead of drawn
 * through lux, while [lifetime] lasts. [dataContextComponent] is the caller's data provider for the
 * component's actions; the conversion itself does not read it.
 */
fun createDirectTransferComponent(
    lifetime: Lifetime,
    session: ClientAppSession,
    component: Component,
    @Suppress("UNUSED_PARAMETER") dataContextComponent: JComponent? = null,
): BeControl {
    // A plain Component is wrapped in a BorderLayout panel, in its centre, because the conversion
    // works only on JComponent; wrapping takes it out of its current parent.
    val swing = component as? JComponent ?: JPanel(BorderLayout()).apply { add(component) }
    // The LUX context lets converters that differ by place treat this as a lux-hosted control.
    return swing.toBeModel(TrackOptions(session, BeConversionContext.LUX), lifetime)
}
