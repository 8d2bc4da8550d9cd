package com.jetbrains.rd.ide.model

/** At a point of the screen. */
class BePopupPositionPointContext(val x: Int, val y: Int, position: BePopupPosition?) : BePopupPositionContext(position)
