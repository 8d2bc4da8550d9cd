package com.jetbrains.rd.ide.model

/** In the gutter of a client's editor, at [line]. */
class BePopupPositionEditorGutterContext(val line: Int, val textControlId: TextControlId, position: BePopupPosition?) :
    BePopupPositionContext(position)
