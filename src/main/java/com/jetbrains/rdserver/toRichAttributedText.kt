/*
 * Wraps the string in an RdAttributedText built from the text alone.
 */
package com.jetbrains.rdserver

import com.jetbrains.rd.ide.model.RdAttributedText

fun String.toRichAttributedText(): RdAttributedText = RdAttributedText(this)
