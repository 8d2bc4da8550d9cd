// Stand-in for the host IDE platform's version of an accepted agreement document.
package com.intellij.ide.gdpr

data class Version(val major: Int, val minor: Int) {
    override fun toString() = "$major.$minor"
}
