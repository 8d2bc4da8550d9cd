package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDoubleClickControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** [control] whose double clicks on the client run [action] while [lifetime] lasts. */
fun withDoubleClick(control: BeControl, lifetime: Lifetime, action: () -> Unit): BeControl =
  BeDoubleClickControl(control).apply { doubleClicked.advise(lifetime) { action() } }
