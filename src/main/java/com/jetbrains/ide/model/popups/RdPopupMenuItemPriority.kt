/*
 * Rank of a popup item, from TOP to BOTTOM; an item may have no rank.
 */
package com.jetbrains.ide.model.popups

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }
