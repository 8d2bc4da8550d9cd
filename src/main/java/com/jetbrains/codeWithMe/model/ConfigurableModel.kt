/*
 * Signals carry apply, reset and modification-check events for one page. Properties hold the
 * modified flag, false at start, and the page's components, which are null until set.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** One settings page opened by the client. */
class ConfigurableModel {
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
  val checkIsModified = Signal<Unit>()
  val isModified = Property(false)
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
}
