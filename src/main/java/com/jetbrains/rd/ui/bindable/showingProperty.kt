package com.jetbrains.rd.ui.bindable

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import java.awt.Component
import java.awt.event.HierarchyEvent

/** Whether the component is showing, updated as its hierarchy changes. */
fun Component.showingProperty(): IPropertyView<Boolean> {
    val showing = Property(isShowing)
    // Only SHOWING_CHANGED events update the value; other hierarchy changes are ignored.
    addHierarchyListener { e ->
        if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) showing.value = isShowing
    }
    return showing
}
