package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo

/** The preview for the client; null for a kind of preview that it cannot show. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = (this as? IntentionPreviewInfo.Html)?.let { RdIntentionPreviewInfo(it.content) }
