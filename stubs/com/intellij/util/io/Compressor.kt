// Stand-in for the host IDE platform's archive writer: a zip written with java.util.zip.
package com.intellij.util.io

import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.isRegularFile

class Compressor private constructor() {
    class Zip(file: File) : Closeable {
        private val out = ZipOutputStream(file.outputStream().buffered())

        fun addFile(name: String, content: ByteArray) {
            out.putNextEntry(ZipEntry(name))
            out.write(content)
            out.closeEntry()
        }

        fun addFile(name: String, file: File) = addFile(name, file.readBytes())

        /** Adds each file under [directory] under the folder [prefix]. */
        fun addDirectory(prefix: String, directory: Path) {
            Files.walk(directory).use { paths ->
                paths.filter { it.isRegularFile() }.sorted().forEach {
                    addFile("$prefix/" + directory.relativize(it).joinToString("/"), it.toFile())
                }
            }
        }

        override fun close() = out.close()
    }
}
