// Stand-in for the host IDE platform's well-known text attributes keys.
package com.intellij.openapi.editor.colors

object CodeInsightColors {
    @JvmField
    val HYPERLINK_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("HYPERLINK_ATTRIBUTES")

    @JvmField
    val FOLLOWED_HYPERLINK_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("FOLLOWED_HYPERLINK_ATTRIBUTES")
}
