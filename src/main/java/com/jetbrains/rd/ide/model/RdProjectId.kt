package com.jetbrains.rd.ide.model

/** Names a project of the back end to the client. */
data class RdProjectId(val value: String)
