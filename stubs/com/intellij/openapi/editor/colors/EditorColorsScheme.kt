// Stand-in for the host IDE platform's colour scheme; the stand-in defines no colours.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes

class EditorColorsScheme {
    fun getAttributes(key: TextAttributesKey): TextAttributes? = null
}
