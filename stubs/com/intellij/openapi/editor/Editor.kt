// Stand-in for the host IDE platform's editor: a document shown with a caret.
package com.intellij.openapi.editor

interface Editor {
    val caretModel: CaretModel
}
