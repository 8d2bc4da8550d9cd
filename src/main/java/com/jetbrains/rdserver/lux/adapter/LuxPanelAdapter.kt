package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Window

/** The adapter of a window that hosts one luxified component. */
class LuxPanelAdapter(window: Window, lifetime: Lifetime) : LuxComponentAdapter(window, lifetime)
