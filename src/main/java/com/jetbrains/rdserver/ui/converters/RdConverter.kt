package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Converts components of type [T] to the control a client shows; chosen by [toBeModel] from its type argument. */
interface RdConverter<T : JComponent> {
  /**
   * Only components of type T are passed in, so the converter needs no cast.
   */
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl

  companion object {
    val EP_NAME = ExtensionPointName<RdConverter<*>>("com.jetbrains.rdserver.rdConverter")
  }
}
