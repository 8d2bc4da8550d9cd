package com.jetbrains.ide.model.popups

/** The popup is placed where the client places popups by default. */
class RdDefaultPopupWindowContext
