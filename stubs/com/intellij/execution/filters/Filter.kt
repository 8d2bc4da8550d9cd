// Stand-in for the host IDE platform's console filters: a filter finds highlighted ranges and hyperlinks in a line.
package com.intellij.execution.filters

import com.intellij.openapi.editor.markup.TextAttributes

interface Filter {
    /** [entireLength] is the offset of the line's end in the whole text. */
    fun applyFilter(line: String, entireLength: Int): Result?

    class Result(val resultItems: List<ResultItem>)

    class ResultItem(
        val highlightStartOffset: Int,
        val highlightEndOffset: Int,
        val hyperlinkInfo: HyperlinkInfo?,
        val highlightAttributes: TextAttributes? = null,
        val followedHyperlinkAttributes: TextAttributes? = null,
    )
}
