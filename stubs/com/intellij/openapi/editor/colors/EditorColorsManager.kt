// Stand-in for the host IDE platform's colour scheme manager.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.components.service
import com.intellij.util.application

class EditorColorsManager {
    val globalScheme = EditorColorsScheme()

    companion object {
        @JvmStatic
        fun getInstance(): EditorColorsManager = application.service()
    }
}
