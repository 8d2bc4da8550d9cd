package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Signal

/** [content] whose double clicks the client reports on [doubleClicked]. */
class BeDoubleClickControl(val content: BeControl) : BeControl() {
  /**
   * Carries no value, only the fact that a double click happened.
   */
  val doubleClicked = Signal<Unit>()
}
