/*
 * Writes one line per remote application session into clients.txt of a diagnostics zip; the
 * project names in each line are joined by commas.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.util.io.Compressor

/** Adds the connected clients: name, id, kind and open projects. */
class BackendRdClientsDiagnosticsInformation {
  fun collectAndAddToZip(zip: Compressor.Zip) {
    // With no remote sessions the text is empty, and the file is still added.
    val text = ClientSessionsManager.getAppSessions(ClientKind.REMOTE).joinToString("") { session ->
      "${session.name} (${session.clientId.value}, ${session.type}): ${session.projectSessions.joinToString { it.project.name }}\n"
    }
    zip.addFile("clients.txt", text.toByteArray())
  }
}
