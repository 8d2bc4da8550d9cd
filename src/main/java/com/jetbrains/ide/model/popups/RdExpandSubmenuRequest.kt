package com.jetbrains.ide.model.popups

import com.jetbrains.rd.util.reactive.Property

/** The client asks for the submenu of an item; the back end answers in [submenu]. */
class RdExpandSubmenuRequest(val expandedItem: Int) {
  /**
   * Null until the back end answers the request.
   */
  val submenu = Property<RdPopupSubmenuModel?>(null)
}
