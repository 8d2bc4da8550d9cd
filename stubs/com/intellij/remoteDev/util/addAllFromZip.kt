// Stand-in for the host IDE platform's copying of a zip's entries into another zip.
package com.intellij.remoteDev.util

import com.intellij.util.io.Compressor
import java.nio.file.Path
import java.util.zip.ZipFile

/** Adds each file of the zip at [zip] under the folder [prefix]. */
fun Compressor.Zip.addAllFromZip(zip: Path, prefix: String) {
    ZipFile(zip.toFile()).use { source ->
        for (entry in source.entries()) {
            if (!entry.isDirectory) addFile("$prefix/${entry.name}", source.getInputStream(entry).use { it.readBytes() })
        }
    }
}
