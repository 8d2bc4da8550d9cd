// Stand-in for the host IDE platform's HTML builder.
package com.intellij.openapi.util.text

class HtmlBuilder {
    private val chunks = ArrayList<HtmlChunk>()

    fun append(text: String) = append(HtmlChunk.text(text))

    fun append(chunk: HtmlChunk) = apply { chunks += chunk }

    fun br() = append(HtmlChunk.br())

    fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = element.children(chunks)

    override fun toString() = buildString { chunks.forEach { it.appendTo(this) } }
}
