// Stand-in for the host IDE platform's HTML fragments: text is escaped, elements wrap children.
package com.intellij.openapi.util.text

abstract class HtmlChunk {
    abstract fun appendTo(builder: StringBuilder)

    override fun toString() = buildString { appendTo(this) }

    class Element(private val tag: String, private val children: List<HtmlChunk> = emptyList()) : HtmlChunk() {
        fun children(chunks: List<HtmlChunk>) = Element(tag, children + chunks)

        override fun appendTo(builder: StringBuilder) {
            if (children.isEmpty()) {
                builder.append("<$tag/>")
                return
            }
            builder.append("<$tag>")
            children.forEach { it.appendTo(builder) }
            builder.append("</$tag>")
        }
    }

    companion object {
        @JvmStatic
        fun text(text: String): HtmlChunk = object : HtmlChunk() {
            override fun appendTo(builder: StringBuilder) {
                // Quotes pass through unescaped here, while the platform's text chunk escapes them
                // too.
                text.forEach { builder.append(when (it) { '<' -> "&lt;"; '>' -> "&gt;"; '&' -> "&amp;"; else -> it }) }
            }
        }

        @JvmStatic
        fun html() = Element("html")

        @JvmStatic
        fun br() = Element("br")
    }
}
