package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** A balloon on the client: the client hides it with a result; the back end asks it to lay out again. */
class BeBalloon(val content: BeBehaviorControl, val settings: BeBalloonSettingsModel) {
    /**
     * The client fires this with a Boolean result when it hides the balloon.
     */
    val hideWithResult = Signal<Boolean>()
    val updateLayout = Signal<Unit>()
    /**
     * Null until a position is set.
     */
    val context = Property<BePopupPositionContext?>(null)
}
