package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid

/** A grid of the rows added by [init], one above the other. */
fun verticalGrid(init: BeGridBuilder.() -> Unit): BeControl = BeGrid(BeGridBuilder().apply(init).rows.toList())
