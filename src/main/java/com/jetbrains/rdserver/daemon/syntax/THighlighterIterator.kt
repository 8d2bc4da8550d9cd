package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey

/** Walks highlighters sorted by start offset; [current] and its range and attribute keys are valid until [atEnd]. */
interface THighlighterIterator<T> {
    val start: Int
    val end: Int
    val current: T
    val textAttributesKeys: Array<TextAttributesKey>?

    fun atEnd(): Boolean
    fun advance()
    /**
     * Releases what the iterator holds; call it once walking stops.
     */
    fun dispose()
}
