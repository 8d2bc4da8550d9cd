/*
 * Sets the control's margin and returns the same control so calls can chain.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMargin

fun BeControl.withMargin(margin: BeMargin): BeControl = apply { this.margin.set(margin) }
