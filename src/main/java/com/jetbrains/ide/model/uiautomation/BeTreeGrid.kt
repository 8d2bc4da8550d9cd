package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

/** A tree or list; the lines are the children of the invisible [fakeRoot]. */
class BeTreeGrid : BeControl() {
  /**
   * Has empty text and is never shown itself. Lines go into its children.
   */
  val fakeRoot = BeTreeGridLine("")
  val configuration = Configuration()

  class Configuration {
    val autoScroll = Property(BeScrollSettings.NONE)
  }
}
