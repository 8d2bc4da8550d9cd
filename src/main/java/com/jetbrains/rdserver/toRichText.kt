package com.jetbrains.rdserver

import com.jetbrains.ide.model.uiautomation.BeRichTextValue
import java.awt.Color

/** The text in [foreground], or in the theme's colour when null. */
fun String.toRichText(foreground: Color? = null): BeRichTextValue = BeRichTextValue(this, foreground?.rgb)
