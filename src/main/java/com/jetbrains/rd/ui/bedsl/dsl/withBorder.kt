/*
 * Sets the control's border and returns the same control so calls can chain.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTitledBorder

fun BeControl.withBorder(border: BeTitledBorder): BeControl = apply { this.border.set(border) }
