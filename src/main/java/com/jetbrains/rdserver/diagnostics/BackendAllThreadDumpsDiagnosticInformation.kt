package com.jetbrains.rdserver.diagnostics

import com.intellij.util.io.Compressor

/** Adds the stacks of all the back end's threads. */
class BackendAllThreadDumpsDiagnosticInformation {
  fun collectAndAddToZip(zip: Compressor.Zip) {
    // A snapshot: threads that start or end while it is being written are not shown. Each frame
    // goes on its own tab-indented line.
    val text = Thread.getAllStackTraces().entries.joinToString("\n") { (thread, stack) ->
      "\"${thread.name}\" ${thread.state}\n" + stack.joinToString("") { "\tat $it\n" }
    }
    zip.addFile("all-threads.txt", text.toByteArray())
  }
}
