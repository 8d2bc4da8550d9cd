/*
 * Sets the maximum size from width and height, then returns the same control.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSize

fun BeControl.withMaxSize(width: Int, height: Int): BeControl = apply { maxSize.set(BeSize(width, height)) }
