package com.jetbrains.ide.model.uiautomation

/** A text with its foreground colour (RGB), null for the theme default. */
data class BeRichTextValue(val text: String, val foreground: Int?)
