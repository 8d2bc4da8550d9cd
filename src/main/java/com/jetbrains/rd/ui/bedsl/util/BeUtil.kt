package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.ide.model.BePopupPosition
import kotlin.math.roundToInt

object BeUtil {
  /** A scaled pixel size back in unscaled units, as the client scales itself. */
  fun descale(value: Int): Int = (value / JBUI.scale(1f)).roundToInt()

  /**
   * Null in, null out; every balloon position has a popup position.
   */
  fun toBePosition(position: Balloon.Position?): BePopupPosition? = when (position) {
    Balloon.Position.above -> BePopupPosition.Above
    Balloon.Position.below -> BePopupPosition.Below
    Balloon.Position.atLeft -> BePopupPosition.Left
    Balloon.Position.atRight -> BePopupPosition.Right
    null -> null
  }
}
