// Stand-in for the host IDE platform's paths: the system properties idea.log.path and idea.config.path
// point at folders of this machine (by default under the user's home).
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
    @JvmStatic
    fun getLogDir(): Path = dir("idea.log.path", "log")

    @JvmStatic
    fun getLogPath(): String = getLogDir().toString()

    @JvmStatic
    fun getConfigDir(): Path = dir("idea.config.path", "config")

    private fun dir(property: String, name: String): Path =
        Path.of(System.getProperty(property) ?: Path.of(System.getProperty("user.home"), ".rdserver", name).toString())
}
