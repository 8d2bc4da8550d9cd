package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

/** The control a client shows for the component: a label's text, else its child components in rows. */
fun JComponent.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = when (this) {
  is JLabel -> label(text ?: "")
  else -> BeGrid(components.filterIsInstance<JComponent>().map { it.toBeModel(trackOptions, lifetime) })
}
