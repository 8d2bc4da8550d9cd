package com.jetbrains.rd.ide.model

/** How the client draws a highlighter. */
data class HighlighterProperties(val attributesKey: TextAttributesKeyModel, val layer: Int)
