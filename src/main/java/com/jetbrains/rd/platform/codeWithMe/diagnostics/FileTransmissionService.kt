/*
 * Reads a whole file into memory and sends its bytes, together with the request, to the session's
 * client over the file transmission model. The work runs on the IO dispatcher inside the given
 * scope, so the returned future finishes when the remote call finishes. It fails if the read or
 * the send fails.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdFileContent
import com.jetbrains.rd.ide.model.fileTransmissionModel
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import java.io.File
import java.util.concurrent.CompletableFuture

/** Sends files to the client of [session]. */
class FileTransmissionService(private val session: ClientAppSession, private val scope: CoroutineScope) {
  /**
   * Cancelling scope cancels a send that is still running.
   */
  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> = scope.future(Dispatchers.IO) {
    session.protocol.fileTransmissionModel.sendFile.startSuspending(RdFileContent(request, file.readBytes()))
  }
}
