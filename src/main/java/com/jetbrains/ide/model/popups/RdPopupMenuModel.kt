package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

/** A menu popup on the client: its items, the client's calls to execute or preview one, and its submenu requests. */
class RdPopupMenuModel(
  val adTexts: List<String>,
  val windowContext: RdDefaultPopupWindowContext,
  val title: String?,
  val isSpeedSearchEnabled: Boolean,
  val isShowIcons: Boolean,
) {
  /**
   * Null until the items are set. isPrepared also starts false.
   */
  val items = Property<RdPopupMenuModelItems?>(null)
  /**
   * Both calls take an Int naming the item. Execute answers with a Boolean, preview with info or
   * null.
   */
  val executeItem = RdCall<Int, Boolean>()
  val previewItem = RdCall<Int, RdIntentionPreviewInfo?>()
  val expandSubmenu = Property<RdExpandSubmenuRequest?>(null)
  val isPrepared = Property(false)
}
