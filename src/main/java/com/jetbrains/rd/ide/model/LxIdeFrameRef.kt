/*
 * One of the three window reference kinds; it carries no data.
 */
package com.jetbrains.rd.ide.model

class LxIdeFrameRef : LxWindowRef()
