package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Signal

/** [content] with key strokes (in KeyStroke text form) that the client reports on [pressed]; [consume] keeps them from [content]. */
class BeShortcutControl(val content: BeControl, val keyStrokes: List<String>, val consume: Boolean) : BeControl() {
  /**
   * Carries no value, so it does not say which key stroke was pressed.
   */
  val pressed = Signal<Unit>()
}
