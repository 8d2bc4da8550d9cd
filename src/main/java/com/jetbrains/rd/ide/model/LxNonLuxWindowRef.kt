/*
 * Window reference for a window that is not a lux one; it carries no data.
 */
package com.jetbrains.rd.ide.model

class LxNonLuxWindowRef : LxWindowRef()
