// Stand-in for the host IDE platform's "new item" popup panel: a name field and an optional list.
package com.intellij.ide.ui.newItemPopup

import com.intellij.util.Consumer
import java.awt.BorderLayout
import java.awt.event.InputEvent
import javax.swing.JPanel

open class NewItemSimplePopupPanel(val applyAction: Consumer<InputEvent?>) : JPanel(BorderLayout())
