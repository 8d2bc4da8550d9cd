// Stand-in for the host IDE platform's error of a settings page that cannot be applied.
package com.intellij.openapi.options

import com.intellij.openapi.util.text.HtmlChunk

open class ConfigurationException(message: String?, val title: String = "Cannot Save Settings") : Exception(message) {
    val messageHtml: HtmlChunk get() = HtmlChunk.text(message.orEmpty())
}
