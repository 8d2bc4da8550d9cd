/*
 * Display options of an intention item, with a tooltip text that may be null.
 */
package com.jetbrains.ide.model.popups

data class RdCustomizableIntentionActionProperties(
  val isShowIcon: Boolean,
  val isSelectable: Boolean,
  val isShowSubmenu: Boolean,
  val tooltipText: String?,
)
