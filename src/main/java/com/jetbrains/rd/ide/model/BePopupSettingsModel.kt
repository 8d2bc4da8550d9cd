package com.jetbrains.rd.ide.model

/** How the client shows a popup. */
data class BePopupSettingsModel(
    val title: String?,
    val adText: String?,
    val requestFocus: Boolean,
    val resizable: Boolean,
    val movable: Boolean,
    val modal: Boolean,
    val cancelOnClickOutside: Boolean,
    val cancelOnWindowDeactivation: Boolean,
    val cancelOnOtherWindowOpen: Boolean,
    val cancelKeyEnabled: Boolean,
    val minWidth: Int?,
    val minHeight: Int?,
    val dimensionServiceKey: String?,
    val useKeyForXYLocation: Boolean,
)
