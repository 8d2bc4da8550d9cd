// Stand-in for the host IDE platform's caret model of an editor.
package com.intellij.openapi.editor

interface CaretModel {
    val offset: Int
}
