/*
 * Editable text box; its text starts empty and its validation style starts as Default.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeTextBox : BeControl() {
  val text = Property("")
  val validationStyle = Property(ValidationStyle.Default)
}
