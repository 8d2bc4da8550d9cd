/*
 * Top bar controller state: an optional left control and two flags, both false at start.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.Property

class TopComponentControllerModel {
  val leftComponent = Property<BeControl?>(null)
  val showProject = Property(false)
  val showProgress = Property(false)
}
