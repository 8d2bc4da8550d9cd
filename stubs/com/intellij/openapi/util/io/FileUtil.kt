// Stand-in for the host IDE platform's file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
    @JvmStatic
    fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
        File.createTempFile(prefix, suffix).also { if (deleteOnExit) it.deleteOnExit() }

    @JvmStatic
    fun toSystemIndependentName(path: String): String = path.replace('\\', '/')

    /** [name] with the characters that no file system allows in a file name replaced by '_'. */
    @JvmStatic
    fun sanitizeFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\x00-\\x1f]"), "_")
}
