package com.jetbrains.rd.ide.model

data class RdProjectId(val value: String)
