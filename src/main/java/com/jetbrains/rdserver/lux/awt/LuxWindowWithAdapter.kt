package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter

/** A window made to host a luxified component. */
interface LuxWindowWithAdapter {
    /**
     * The panel adapter built with the window, sharing its lifetime.
     */
    val adapter: LuxPanelAdapter
}
