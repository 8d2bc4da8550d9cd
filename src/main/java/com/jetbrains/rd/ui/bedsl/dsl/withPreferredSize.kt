/*
 * Sets the preferred size from width and height, then returns the same control.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSize

fun BeControl.withPreferredSize(width: Int, height: Int): BeControl = apply { preferredSize.set(BeSize(width, height)) }
