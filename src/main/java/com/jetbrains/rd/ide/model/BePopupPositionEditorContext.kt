package com.jetbrains.rd.ide.model

/** In a client's editor, at its caret. */
open class BePopupPositionEditorContext(val textControlId: TextControlId, position: BePopupPosition?) : BePopupPositionContext(position)
