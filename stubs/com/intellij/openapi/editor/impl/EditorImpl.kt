// Stand-in for the host IDE platform's editor: without folding or soft wraps, lines of its font's height.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Font
import java.awt.Point

open class EditorImpl : UserDataHolderBase(), Editor {
    val component = EditorComponentImpl(this)

    @Volatile
    override var isDisposed = false

    override fun visualToLogicalPosition(pos: VisualPosition) = LogicalPosition(pos.line, pos.column, pos.leansRight)

    fun xyToLogicalPosition(p: Point): LogicalPosition {
        val metrics = component.getFontMetrics(component.font ?: Font(Font.MONOSPACED, Font.PLAIN, 12))
        return LogicalPosition(p.y / metrics.height, p.x / metrics.charWidth(' '))
    }
}
