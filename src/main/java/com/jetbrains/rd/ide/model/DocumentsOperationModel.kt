package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdExtBase

/** The documents part of a client session's protocol. */
class DocumentsOperationModel : RdExtBase()
