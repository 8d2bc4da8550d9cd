package com.jetbrains.rd.ide.model

/** In a client's editor, at [anchor]. */
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, textControlId: TextControlId, position: BePopupPosition?) :
    BePopupPositionEditorContext(textControlId, position)
