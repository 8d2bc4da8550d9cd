// Stand-in for the host IDE platform's application mode; the host sets it at start.
package com.intellij.idea

object AppMode {
    @Volatile
    var remoteDevHost = false

    @JvmStatic
    fun isRemoteDevHost(): Boolean = remoteDevHost
}
