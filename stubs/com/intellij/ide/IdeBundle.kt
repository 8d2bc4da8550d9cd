// Stand-in for the host IDE platform's IDE message bundle.
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle : DynamicBundle("messages.IdeBundle") {
    @JvmStatic
    fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
