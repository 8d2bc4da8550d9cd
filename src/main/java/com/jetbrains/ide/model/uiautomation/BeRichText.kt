/*
 * Text control whose rich text value is null until set.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeRichText : BeAbstractText() {
  val text = Property<BeRichTextValue?>(null)
}
