/*
 * Window reference to a lux window, identified by its luxId.
 */
package com.jetbrains.rd.ide.model

data class LxLuxWindowRef(val luxId: Int) : LxWindowRef()
