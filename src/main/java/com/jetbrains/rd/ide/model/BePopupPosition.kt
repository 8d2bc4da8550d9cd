package com.jetbrains.rd.ide.model

/** Where a popup goes relative to the place it points at. */
enum class BePopupPosition { Above, Below, Left, Right }
