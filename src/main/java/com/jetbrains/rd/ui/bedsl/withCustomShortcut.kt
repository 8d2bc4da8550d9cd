package com.jetbrains.rd.ui.bedsl

import com.intellij.openapi.actionSystem.ShortcutSet
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeShortcutControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** [control] with [shortcut]: when the client reports it, [action] runs while [lifetime] lasts. */
fun withCustomShortcut(control: BeControl, lifetime: Lifetime, shortcut: ShortcutSet, consume: Boolean, action: () -> Unit): BeControl =
  BeShortcutControl(control, shortcut.keyStrokes.map { it.toString() }, consume).apply { pressed.advise(lifetime) { action() } }
