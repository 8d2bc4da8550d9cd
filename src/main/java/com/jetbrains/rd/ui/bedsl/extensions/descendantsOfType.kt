/*
 * Filters the depth-first descendants, the control itself included, to instances of the given
 * class.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl

fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> = descendants().filterIsInstance(type)
