/*
 * Sets the minimum size from width and height, then returns the same control.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSize

fun BeControl.withMinSize(width: Int, height: Int): BeControl = apply { minSize.set(BeSize(width, height)) }
