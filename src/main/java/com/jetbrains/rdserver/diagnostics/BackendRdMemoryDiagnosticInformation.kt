/*
 * Writes the memory MX bean's heap and non-heap usage and the runtime's total, free and max
 * memory, all in bytes, into memory.txt of a zip; the single instance is an application service.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.components.service
import com.intellij.util.application
import com.intellij.util.io.Compressor
import java.lang.management.ManagementFactory

/** Adds the back end's memory figures. */
class BackendRdMemoryDiagnosticInformation {
  fun collectAndAddToZip(zip: Compressor.Zip) {
    val memory = ManagementFactory.getMemoryMXBean()
    val runtime = Runtime.getRuntime()
    // trimMargin drops the opening blank line and strips each line up to its bar, leaving three
    // lines and a trailing newline.
    val text = """
      |heap: ${memory.heapMemoryUsage}
      |non-heap: ${memory.nonHeapMemoryUsage}
      |total: ${runtime.totalMemory()}, free: ${runtime.freeMemory()}, max: ${runtime.maxMemory()}
      |""".trimMargin()
    zip.addFile("memory.txt", text.toByteArray())
  }

  companion object {
    @JvmStatic
    fun getInstance(): BackendRdMemoryDiagnosticInformation = application.service()
  }
}
