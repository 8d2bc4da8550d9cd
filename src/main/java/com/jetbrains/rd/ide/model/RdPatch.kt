package com.jetbrains.rd.ide.model

/** The changes sent to a client in one go. */
data class RdPatch(val changes: List<RdChange>)
