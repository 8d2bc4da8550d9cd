// Stand-in for the host IDE platform's message bundles: texts read from a .properties file on the class path.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val path: String) {
    private val bundle by lazy { ResourceBundle.getBundle(path) }

    fun getMessage(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
