/*
 * HTML preview of an intention, answered by previewItem.
 */
package com.jetbrains.ide.model.popups

data class RdIntentionPreviewInfo(val html: String)
