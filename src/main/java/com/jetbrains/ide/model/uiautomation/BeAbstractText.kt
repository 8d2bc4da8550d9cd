package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

/**
 * Base of text controls. It adds only the mnemonic index to BeControl.
 */
abstract class BeAbstractText : BeControl() {
  /** Index of the mnemonic character in the text, -1 for none. */
  val shortcutIndex = Property(-1)
}
