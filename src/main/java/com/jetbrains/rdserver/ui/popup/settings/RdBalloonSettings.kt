package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeBalloonSettingsModel
import javax.swing.JComponent

/** What an RdBalloon shows: its content component and title. */
class RdBalloonSettings(val content: JComponent) {
  private var title: String? = null

  fun setTitle(title: String?) {
    this.title = title
  }

  /**
   * Only the title is sent. The content component stays on the host.
   */
  fun toBeModel() = BeBalloonSettingsModel(title)
}
