/*
 * Creates a label and sets its text property to the given text.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeLabel

fun label(text: String): BeLabel = BeLabel(false).apply { this.text.set(text) }
