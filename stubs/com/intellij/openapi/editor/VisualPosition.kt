// Stand-in for the host IDE platform's position on the editor's screen (after folding and soft wraps).
package com.intellij.openapi.editor

data class VisualPosition(val line: Int, val column: Int, val leansRight: Boolean = false)
