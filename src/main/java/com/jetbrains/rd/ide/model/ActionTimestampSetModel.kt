package com.jetbrains.rd.ide.model

/** Timestamp models by the name of their key. */
data class ActionTimestampSetModel(val timestamps: Map<String, Any>)
