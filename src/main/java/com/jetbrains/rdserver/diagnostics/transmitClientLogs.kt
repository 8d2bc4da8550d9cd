/*
 * Requests the file described by a FileTransmissionRequest from the client's file transmission
 * model and stores the returned bytes in a new temporary zip file.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.fileTransmissionModel
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rdserver.core.protocol
import java.io.File

/** Fetches the log file that the client of [session] prepared for [request] into a temporary file. */
internal suspend fun transmitClientLogs(request: FileTransmissionRequest, clientName: String, session: ClientAppSession): File {
  val content = try {
    session.protocol.fileTransmissionModel.requestFile.startSuspending(request)
  }
  catch (e: Exception) {
    // A failed request is rethrown as LogTransmissionException, naming the client and the file and
    // keeping the original cause.
    throw LogTransmissionException("Client '$clientName' did not send its log file ${request.name}", e)
  }
  // The client name is sanitized before it becomes part of the file name; the true argument marks
  // the file for deletion on exit.
  return FileUtil.createTempFile(FileUtil.sanitizeFileName(clientName) + "-logs", ".zip", true).apply { writeBytes(content) }
}
