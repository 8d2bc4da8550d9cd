/*
 * Collects one control per row call, in call order, for verticalGrid.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl

class BeGridBuilder {
  internal val rows = ArrayList<BeControl>()

  fun row(content: () -> BeControl) {
    rows.add(content())
  }
}
