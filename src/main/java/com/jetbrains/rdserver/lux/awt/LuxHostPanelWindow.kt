package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.JWindow

/**
 * An undecorated window owned by [owner] that holds [component]: sized as the component was in [realParent],
 * or to its preferred size when it had none or the back end lays it out.
 */
class LuxHostPanelWindow(
    lifetime: Lifetime,
    owner: Window,
    component: Component,
    realParent: Container?,
    layoutSource: LuxLayoutSource,
) : JWindow(owner), LuxWindowWithAdapter {
    override val adapter = LuxPanelAdapter(this, lifetime)

    init {
        // The size is read before the component moves here, since adding it removes it from its
        // current parent.
        val size = component.size
        contentPane.add(component)
        // With a real parent and no back-end layout, the window keeps that size; otherwise it uses
        // pack.
        if (realParent == null || layoutSource == LuxLayoutSource.Backend) pack() else setSize(size)
    }
}
