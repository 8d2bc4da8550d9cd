// Stand-in for the host IDE platform's console view, whose editor exists once it is shown.
package com.intellij.execution.impl

import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JPanel

open class ConsoleViewImpl : JPanel() {
    var editor: EditorImpl? = null
}
