// Stand-in for the host IDE platform's document implementation: fixed text split at \n, \r\n or \r.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(text: CharSequence, acceptSlashR: Boolean) : Document {
    override val text = text.toString()
    private val lines = ArrayList<IntRange>()

    init {
        require(acceptSlashR || '\r' !in this.text) { "Wrong line separators" }
        var start = 0
        for (separator in Regex("\r\n|\r|\n").findAll(this.text)) {
            lines.add(start until separator.range.first)
            start = separator.range.last + 1
        }
        lines.add(start until this.text.length)
    }

    override val lineCount get() = lines.size
    override fun getLineStartOffset(line: Int) = lines[line].first
    override fun getLineEndOffset(line: Int) = lines[line].last + 1

    /** The stand-in's text never changes. */
    fun setReadOnly(isReadOnly: Boolean) {}
}
