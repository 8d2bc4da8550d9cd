package com.jetbrains.rd.ui.bedsl.util

import com.intellij.util.ui.JBUI
import kotlin.math.roundToInt

object BeUtil {
  /** A scaled pixel size back in unscaled units, as the client scales itself. */
  fun descale(value: Int): Int = (value / JBUI.scale(1f)).roundToInt()
}
