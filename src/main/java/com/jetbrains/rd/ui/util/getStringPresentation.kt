package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet

/** Each shortcut of the set as text. */
fun ShortcutSet.getStringPresentation(): List<String> = keyStrokes.map { it.toString() }
