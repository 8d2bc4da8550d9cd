package com.jetbrains.rd.ide.model

/** Where the client places a popup. */
abstract class BePopupPositionContext(val position: BePopupPosition?)
