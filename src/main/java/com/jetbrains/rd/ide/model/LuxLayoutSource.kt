package com.jetbrains.rd.ide.model

/** Which side lays out a luxified component. */
enum class LuxLayoutSource { Frontend, Backend }
