/*
 * One popup menu row as sent to the client: its texts, icons and flags. Its children hold nested
 * items of the same type, so a single row can carry a whole subtree. Its priority and customizable
 * properties may be null.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdAttributedText

data class RdPopupMenuModelItem(
  val id: Int,
  val icon: IconModel?,
  val selectedIcon: IconModel?,
  val text: RdAttributedText,
  val shortcut: RdAttributedText?,
  val actionId: String?,
  val description: String?,
  val separatorText: String?,
  val isSeparator: Boolean,
  val isEnabled: Boolean,
  val hasSubmenu: Boolean,
  val isSelected: Boolean,
  val children: List<RdPopupMenuModelItem>,
  val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?,
  val customizableProperties: RdCustomizableIntentionActionProperties?,
)
