package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.ViewableMap

/** The popups a session shows on its client, by id; the client removes or answers them. */
class BePopupUiModel {
    /**
     * Balloons and list popups keep separate id maps, so one id can appear in both.
     */
    val beBalloons = ViewableMap<Int, BeBalloon>()
    val bePopups = ViewableMap<Int, BeListPopup>()
}
