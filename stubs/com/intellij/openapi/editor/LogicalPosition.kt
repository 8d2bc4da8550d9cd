// Stand-in for the host IDE platform's position in the editor's document.
package com.intellij.openapi.editor

data class LogicalPosition(val line: Int, val column: Int, val leansForward: Boolean = false)
