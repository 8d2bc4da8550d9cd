// Stand-in for the host IDE platform's editor: its component in a scroll pane, painting can be suppressed.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.EditorKind
import javax.swing.JScrollPane

open class EditorImpl(val editorKind: EditorKind) {
    val component = EditorComponentImpl(this)
    val scrollPane = JScrollPane(component)

    @Volatile
    var isPaintingSuppressed = false
        private set

    fun suppressPainting(suppress: Boolean) {
        isPaintingSuppressed = suppress
    }
}
