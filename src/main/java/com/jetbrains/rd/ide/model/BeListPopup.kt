package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** A chooser popup over rows of text: the client selects rows, then chooses them or cancels. */
class BeListPopup(
    val settings: BePopupSettingsModel,
    val items: List<String>,
    val multipleSelection: Boolean,
    val filterable: Boolean,
    val filterAlwaysVisible: Boolean,
    val autoselectOnMove: Boolean,
    val autoSelectIfEmpty: Boolean,
    val scrollToSelected: Boolean,
    selectedIndex: Int,
) {
    /**
     * Starts at the selectedIndex passed to the constructor and follows the client's selection
     * after that.
     */
    val selectedIndex = Property(selectedIndex)
    /**
     * Carries the indices of the chosen rows in items.
     */
    val choose = Signal<List<Int>>()
    val cancel = Signal<Unit>()
}
