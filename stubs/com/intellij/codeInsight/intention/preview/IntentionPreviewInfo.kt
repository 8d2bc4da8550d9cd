// Stand-in for the host IDE platform's preview of an intention action.
package com.intellij.codeInsight.intention.preview

interface IntentionPreviewInfo {
    class Html(val content: String) : IntentionPreviewInfo

    companion object {
        @JvmField
        val EMPTY: IntentionPreviewInfo = object : IntentionPreviewInfo {}
    }
}
