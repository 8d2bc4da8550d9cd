/*
 * Text control whose text starts empty; wordWrap is fixed at creation.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeLabel(val wordWrap: Boolean) : BeAbstractText() {
  val text = Property("")
}
