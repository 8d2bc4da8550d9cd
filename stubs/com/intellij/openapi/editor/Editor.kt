// Stand-in for the host IDE platform's editor: a document shown with a caret.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder

interface Editor : UserDataHolder {
    val caretModel: CaretModel
    val isDisposed: Boolean

    fun visualToLogicalPosition(pos: VisualPosition): LogicalPosition
}
