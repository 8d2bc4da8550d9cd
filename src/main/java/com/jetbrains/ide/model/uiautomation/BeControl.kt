package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

/** A control shown by the client; its layout attributes are set by the bedsl `with...` functions. */
abstract class BeControl {
  /**
   * A control starts visible, enabled and not focusable, with no tooltip, margin, border or sizes.
   */
  val visible = Property(ControlVisibility.Visible)
  val enabled = Property(true)
  val focusable = Property(false)
  val tooltip = Property<String?>(null)
  val controlId = Property("")
  /**
   * Unset until given, because an OptProperty has no initial value.
   */
  val dataId = OptProperty<Any>()
  val margin = Property<BeMargin?>(null)
  val border = Property<BeTitledBorder?>(null)
  val minSize = Property<BeSize?>(null)
  val maxSize = Property<BeSize?>(null)
  val preferredSize = Property<BeSize?>(null)
}
