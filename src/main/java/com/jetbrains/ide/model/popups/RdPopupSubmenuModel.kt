/*
 * Submenu popup: its rows stay null until set, and isPrepared starts false. executeItem takes an
 * Int and answers a Boolean.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

class RdPopupSubmenuModel(val title: String?, val isSpeedSearchEnabled: Boolean, val isShowIcons: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val isPrepared = Property(false)
}
