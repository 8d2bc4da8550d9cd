// Stand-in for the host IDE platform's editor: its component in a scroll pane, painting can be
// suppressed; without folding or soft wraps, lines of its font's height.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Font
import java.awt.Point
import javax.swing.JScrollPane

open class EditorImpl(val editorKind: EditorKind) : UserDataHolderBase(), Editor {
    val component = EditorComponentImpl(this)
    val scrollPane = JScrollPane(component)

    override val caretModel: CaretModel = object : CaretModel {
        // The caret offset is always 0 here, unlike the platform's editor, whose caret moves.
        override val offset = 0
    }

    @Volatile
    override var isDisposed = false

    @Volatile
    var isPaintingSuppressed = false
        private set

    fun suppressPainting(suppress: Boolean) {
        isPaintingSuppressed = suppress
    }

    override fun visualToLogicalPosition(pos: VisualPosition) = LogicalPosition(pos.line, pos.column, pos.leansRight)

    fun xyToLogicalPosition(p: Point): LogicalPosition {
        val metrics = component.getFontMetrics(component.font ?: Font(Font.MONOSPACED, Font.PLAIN, 12))
        return LogicalPosition(p.y / metrics.height, p.x / metrics.charWidth(' '))
    }
}
