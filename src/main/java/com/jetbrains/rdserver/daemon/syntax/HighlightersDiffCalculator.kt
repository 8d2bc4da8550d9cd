/*
 * Computes which highlighters to remove and which to create by walking an old and a new
 * highlighter iterator side by side, advancing whichever side lags. Pairs equal in range and
 * attribute keys appear in neither returned list.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData

var RangeHighlighter.textAttributesKeys: Array<TextAttributesKey>? by userData()

fun <TOld: Any, TNew: Any> calculateDiff(old: THighlighterIterator<TOld>, iterator: THighlighterIterator<TNew>): Pair<List<TOld>, List<TNew>> {
    val oldHighlightersToRemove = ArrayList<TOld>()
    val newHighlightersToAdd = ArrayList<TNew>()

    while (!old.atEnd() || !iterator.atEnd()) {
        while (!old.atEnd() && (iterator.atEnd() || old.start < iterator.start)) { // old highlighter starts before new highlighters, remove old
            oldHighlightersToRemove.add(old.current)
            old.advance()
        }
        // For example, old [5,10] against new [5,8]: the new one ends first, so it is added, and
        // the next new one is tried against the same old.
        while (!iterator.atEnd() && (old.atEnd() || old.end > iterator.end)) { // we lack one highlighter, create
            newHighlightersToAdd.add(iterator.current)
            iterator.advance()
        }
        // One side ran out, so the loops above take the rest of the other side on the next pass.
        if (old.atEnd() || iterator.atEnd()) continue

        // A difference in range or keys replaces the old highlighter with the new one.
        if (old.start != iterator.start ||
                old.end != iterator.end ||
                !old.textAttributesKeys.contentEquals(iterator.textAttributesKeys)) { // found different, replace old with new
            oldHighlightersToRemove.add(old.current)
            newHighlightersToAdd.add(iterator.current)
        }
        // equal highlighters are kept as they are
        iterator.advance()
        old.advance()
    }
    assert(old.atEnd() && iterator.atEnd())
    return Pair(oldHighlightersToRemove, newHighlightersToAdd)
}

fun <TData: Any> THighlighterIterator<TData>.toList(): List<TData> {
    val newList = ArrayList<TData>()
    try {
        while (!atEnd()) {
            newList.add(current)
            advance()
        }
    } finally {
        dispose()
    }

    return newList
}
