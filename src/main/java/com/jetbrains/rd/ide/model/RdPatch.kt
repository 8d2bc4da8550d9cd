package com.jetbrains.rd.ide.model

/** The changes sent to a client in one go, and the versions its items will have once they are applied. */
data class RdPatch(val changes: List<RdChange>, val expectedItemVersions: Map<String, Long> = emptyMap())
