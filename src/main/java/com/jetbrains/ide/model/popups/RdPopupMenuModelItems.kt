/*
 * A menu's rows, with the selected and first visible row indexes.
 */
package com.jetbrains.ide.model.popups

data class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val firstVisibleIndex: Int)
