/*
 * Displayed text; menu items use it for both their text and their shortcut.
 */
package com.jetbrains.rd.ide.model

data class RdAttributedText(val text: String)
