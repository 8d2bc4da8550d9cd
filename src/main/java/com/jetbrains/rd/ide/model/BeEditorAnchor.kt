/*
 * An editor position by line and column, plus a lean-forward flag.
 */
package com.jetbrains.rd.ide.model

data class BeEditorAnchor(val line: Int, val column: Int, val isLeanForward: Boolean)
