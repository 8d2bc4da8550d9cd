/*
 * A browser frame with its identifier and an optional URL.
 */
package com.jetbrains.rd.ide.model

class RdCefFrame(val identifier: String, val url: String?)
