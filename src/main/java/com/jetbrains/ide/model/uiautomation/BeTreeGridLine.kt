/*
 * Tree grid row: its children form an observable subtree, and its selection starts false.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class BeTreeGridLine(val text: String) : BeControl() {
  val children = ViewableList<BeTreeGridLine>()
  val isSelected = Property(false)
}
