package com.jetbrains.rd.ide.model

/** A hyperlink the user followed in [text]. */
data class FilterNavigationContext(val text: String, val filterKind: FilterKind, val hyperlink: FilterHyperlinkModel)
