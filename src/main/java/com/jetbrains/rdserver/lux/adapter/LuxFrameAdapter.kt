/*
 * The lux adapter of a frame, adding nothing to the base adapter.
 */
package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Frame

class LuxFrameAdapter(frame: Frame, lifetime: Lifetime) : LuxComponentAdapter(frame, lifetime)
