package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.jetbrains.rd.ide.model.BePopupPosition

object BeUtil {
  fun toBePosition(position: Balloon.Position?): BePopupPosition? = when (position) {
    Balloon.Position.above -> BePopupPosition.Above
    Balloon.Position.below -> BePopupPosition.Below
    Balloon.Position.atLeft -> BePopupPosition.Left
    Balloon.Position.atRight -> BePopupPosition.Right
    null -> null
  }
}
