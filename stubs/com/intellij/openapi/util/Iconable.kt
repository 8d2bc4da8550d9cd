// Stand-in for the host IDE platform's object with an icon.
package com.intellij.openapi.util

import javax.swing.Icon

interface Iconable {
    fun getIcon(flags: Int): Icon?
}
