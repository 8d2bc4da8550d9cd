package com.jetbrains.rd.ide.model

/** An icon the client finds by id. */
data class IconModel(val id: String)
