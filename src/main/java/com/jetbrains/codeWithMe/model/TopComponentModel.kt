/*
 * Top area of a settings page: its controller model and its control, both null until set.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.Property

class TopComponentModel {
  val topComponentControllerModel = Property<TopComponentControllerModel?>(null)
  val topComponent = Property<BeControl?>(null)
}
