package com.jetbrains.rd.ide.model

/** A window as the client refers to it. */
sealed class LxWindowRef
