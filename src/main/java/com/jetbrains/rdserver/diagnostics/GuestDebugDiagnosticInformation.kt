/*
 * Writes the JVM name, version and vendor, the OS name, version and architecture, the processor
 * count, the uptime in milliseconds and the JVM's input arguments into debug-info.txt of a zip;
 * one instance serves the whole application.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.components.service
import com.intellij.util.application
import com.intellij.util.io.Compressor
import java.lang.management.ManagementFactory

/** Adds debug information on the back end's process: its JVM, system, uptime and arguments. */
class GuestDebugDiagnosticInformation {
  fun collectAndAddToZip(zip: Compressor.Zip) {
    val runtime = ManagementFactory.getRuntimeMXBean()
    // The arguments go on one line joined by spaces, so an argument that itself contains a space
    // cannot be told apart from two arguments.
    val text = """
      |jvm: ${runtime.vmName} ${runtime.vmVersion} (${runtime.vmVendor})
      |os: ${System.getProperty("os.name")} ${System.getProperty("os.version")} ${System.getProperty("os.arch")}
      |processors: ${Runtime.getRuntime().availableProcessors()}
      |uptime ms: ${runtime.uptime}
      |arguments: ${runtime.inputArguments.joinToString(" ")}
      |""".trimMargin()
    zip.addFile("debug-info.txt", text.toByteArray())
  }

  companion object {
    @JvmStatic
    fun getInstance(): GuestDebugDiagnosticInformation = application.service()
  }
}
