package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeLabel(val wordWrap: Boolean) : BeControl() {
  val text = Property("")
}
