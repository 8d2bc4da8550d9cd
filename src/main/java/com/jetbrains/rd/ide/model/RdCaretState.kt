package com.jetbrains.rd.ide.model

/** The caret offset of a client's editor. */
data class RdCaretState(val textControlId: TextControlId, val offset: Int) : RdChange()
