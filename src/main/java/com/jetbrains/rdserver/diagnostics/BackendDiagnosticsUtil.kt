/*
 * Builds a diagnostics zip on the backend and hands it to a requesting client. getLogsFromBackend
 * asks non-owner sessions for consent, calls collectLogsBackend, then passes the zip to the
 * session's FileTransmissionService and returns the request's name and UUID. collectLogsBackend
 * first gathers logs from remote clients concurrently, then writes several things into one
 * temporary zip on the IO dispatcher: the backend log directory, the thread dumps, each client's
 * archive and several diagnostic sections. withProgress shows background progress only when a
 * project is known.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts.ProgressTitle
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.platform.util.progress.reportProgress
import com.intellij.remoteDev.util.addAllFromZip
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rd.platform.codeWithMe.diagnostics.deleteTempDirectory
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.io.path.isDirectory
import kotlin.io.path.name
import kotlinx.coroutines.CoroutineScope

/**
 * Shared by every function here and registered under the BackendDiagnosticsHost class name.
 */
private val logger = Logger.getInstance(BackendDiagnosticsHost::class.java)

/**
 * Returns a temporary zip that the caller must delete. Each Triple in userLogs holds the client's
 * downloaded file (or null), the session name, and an error message that is set only on failure.
 */
internal suspend fun collectLogsBackend(project: Project?, collectClientLogs: Boolean): File {
  val userLogs : List<Triple<File?, String, String?>> = if (collectClientLogs) {
    withProgress(project, IdeBundle.message("message.title.collect.client.logs"), true) {
      collectClientLogs()
    }
  } else {
    emptyList()
  }

  // Unattended hosts get a different file-name prefix, so their archives can be told apart.
  val baseName = if (UnattendedHostManager.getInstance().isUnattendedMode) UNATTENDED_BASE_LOG_FILE_NAME else BASE_LOG_FILE_NAME
  val date = SimpleDateFormat("_ddMMyyyy_hhmmss").format(Date())
  // The true flag asks FileUtil to delete the file on exit if nobody removes it earlier.
  val zippedLogsFile = FileUtil.createTempFile("$baseName-backend$date", ".zip", true)

  // Passing false makes this phase non-cancellable, unlike the client-log phase above.
  withProgress(
    project,
    IdeBundle.message("message.title.collecting.x.diagnostics"),
    false
  ) {
    // Reading the log directory and writing the zip are blocking, so they run on the IO
    // dispatcher.
    withContext(Dispatchers.IO) {
      Compressor.Zip(zippedLogsFile).use { backendZip ->
        val backendLogDirectory = PathManager.getLogDir()
        // Log files from the backend.
        val uniqueNameGenerator = UniqueNameGenerator()
        // Copies the whole backend log directory into the zip under the backend-logs folder.
        backendZip.addDirectory(FileUtil.toSystemIndependentName(GUEST_BACKEND_LOGS_DIR_NAME), backendLogDirectory)

        // Thread dumps from the backend.
        val uniqueThreadDumpFiles = Files.list(backendLogDirectory).use { stream ->
          stream.filter { !it.isDirectory() && it.name.endsWith(JSTACK_EXTENSION) }
            .map { it.toFile() }
            .toList()
        }
        // Names go through the same generator later used for client prefixes, so no two entries
        // share a path. For example, if two clients are both named "alice", the second one gets a
        // different prefix.
        for (uniqueThreadDumpFile in uniqueThreadDumpFiles) {
          backendZip.addFile(
            uniqueNameGenerator.generateUniqueName(
              FileUtil.toSystemIndependentName(
                Paths.get(
                  GUEST_THREAD_DUMPS_DIR_NAME,
                  uniqueThreadDumpFile.name
                ).toString()
              )
            ), uniqueThreadDumpFile
          )
        }

        // Logs from the clients.
        archiveUserLogs(userLogs, uniqueNameGenerator, backendZip)

        // These sections are written before `use` closes the zip, so they land in the same
        // archive.
        BackendRdMemoryDiagnosticInformation.getInstance().collectAndAddToZip(backendZip)
        GuestDebugDiagnosticInformation.getInstance().collectAndAddToZip(backendZip)
        BackendAllThreadDumpsDiagnosticInformation().collectAndAddToZip(backendZip)
        BackendRdClientsDiagnosticsInformation().collectAndAddToZip(backendZip)
      }
    }
  }

  return zippedLogsFile
}

/**
 * Merges each client's downloaded zip into the backend zip under a unique, sanitized prefix, then
 * deletes the downloaded temp file.
 */
private fun archiveUserLogs(
  userLogs: List<Triple<File?, String, String?>>,
  prefixGenerator: UniqueNameGenerator,
  compressor: Compressor.Zip
) {
  for (data in userLogs) {
    // The name is sanitized only for the archive path; the error log below still uses the raw
    // name.
    val clientName = FileUtil.sanitizeFileName(data.second)
    val clientArchiveName = prefixGenerator.generateUniqueName(clientName)
    data.first?.apply {
      compressor.addAllFromZip(toPath(), clientArchiveName)
      toPath().deleteTempDirectory()
    }

    // The third element is set when the client could not provide its log file.
    data.third?.let {
      logger.error(
        "Failed to obtain the log file for client '${data.second}'. " +
            "Log file path on the client: $it"
      )
    }
  }
}

/**
 * Reads the project fingerprint file through FingerprintJsonManager and returns only the
 * fingerprint values.
 */
fun getFingerprints(): FingerprintsData {
  val manager = FingerprintJsonManager()
  val projectFingerprintFilePath = manager.projectFingerprintFilePath
  val fingerprints = manager.getFingerprints(projectFingerprintFilePath, true)
  return FingerprintsData(fingerprints.map { it.fingerprint })
}

/**
 * Fetches logs from the remote client of the current session, one entry per distinct app session.
 */
private suspend fun collectClientLogs(): List<Triple<File?, String, String?>> {
  val backendSession = ClientSessionsUtil.getCurrentSession(application)

  // When the current session is not remote, this id is null, and the filter below compares against
  // null.
  val clientAppSessionId = if (backendSession.isRemote) backendSession.clientId else null
  val allProjectSessions = mutableListOf<ClientProjectSession>()
  // Gathers the remote project sessions of every project the current session has open.
  backendSession.projectSessions.forEach {
    allProjectSessions.addAll(ClientSessionsManager.getProjectSessions(it.project, ClientKind.REMOTE))
  }

  // The same app session appears once per shared project, so distinct() keeps one download per
  // client.
  val sessions = allProjectSessions
    .filter { it.clientId == clientAppSessionId }
    .map { it.appSession }
    .distinct()

  // Downloads run concurrently, with one progress step per session. A LogTransmissionException
  // becomes an error Triple, so one failing client does not abort the others. Any other exception
  // propagates.
  return reportProgress(sessions.size) {
    sessions.mapConcurrent { session ->
      itemStep {
        try {
          Triple(getLogsFromClient(session), session.name, null)
        }
        catch (e: LogTransmissionException) {
          Triple(null, session.name, e.message)
        }
      }
    }
  }.toList()
}

/**
 * Without a project there is nowhere to show a progress indicator, so the action runs in a plain
 * coroutine scope.
 */
private suspend fun <T> withProgress(
  project: Project?,
  title: @ProgressTitle String,
  cancellable: Boolean,
  action: suspend CoroutineScope.() -> T
): T = if (project != null) {
  withBackgroundProgress(project, title, cancellable, action)
}
else {
  coroutineScope(action)
}

/**
 * Returns null when the user declines or when collecting or starting the transfer fails. Otherwise
 * it returns the name and UUID the client uses to receive the zip.
 */
suspend fun getLogsFromBackend(
  projectId: RdProjectId?,
  session: ClientAppSession
): LogFileData? {
  logger.info("External.Host of backend logs")

  val clientName = session.name
  val userAgreed = askForLogCollection(projectId, session, clientName)
  if (!userAgreed) return null

  val zipFile = try {
    val project = projectId?.toProject()
    collectLogsBackend(project, true)
  } catch (t: Throwable) {
    logger.warn("Failed to obtain log files", t)
    return null
  }

  return try {
    // The FileTransmissionService instance for this session is looked up on the EDT.
    val transmissionHost: FileTransmissionService = withContext(Dispatchers.EDT) {
      session.service<FileTransmissionService>()
    }
    val fileRequest = FileTransmissionRequest(
      BACKEND_LOG_ZIP_FILE_NAME,
      UUID.randomUUID()
    )
    // The send runs asynchronously, and this function returns before it completes. handleAsync
    // deletes the temp zip whether the send succeeds or fails.
    transmissionHost
      .sendFileAsync(zipFile, fileRequest)
      .handleAsync { _, _ -> zipFile.toPath().deleteTempDirectory() }

    LogFileData(fileRequest.name, fileRequest.uuid)
  } catch (t: Throwable) {
    logger.warn("Failed to obtain log files", t)
    null
  }
}

/**
 * Owners are never asked. Any other session gets an OK/Cancel warning that mentions the client and
 * the backend log path, shown under the local client id. The function returns true only when OK is
 * pressed.
 */
private suspend fun askForLogCollection(
  projectId: RdProjectId?,
  session: ClientAppSession,
  clientDescription: String): Boolean {
  if (session.isOwner) return true

  return withContext(Dispatchers.EDT + ClientId.localId.asContextElement()) {
    writeIntentReadAction {
      val project = projectId?.toProject()
      Messages.showOkCancelDialog(
        project,
        SplitBackendBundle.message("ms.logs.no.client.perms.text", clientDescription, PathManager.getLogPath()),
        PlatformSplitBundle.message("ms.logs.no.client.perms.title"),
        SplitBackendBundle.message("ms.logs.no.client.perms.continue"),
        CommonBundle.getCancelButtonText(),
        Messages.getWarningIcon()
      ) == Messages.OK
    }
  }
}

/**
 * Throws LogTransmissionException when the host returns no transmission request, and
 * collectClientLogs records that as a failed client.
 */
private suspend fun getLogsFromClient(session: ClientAppSession): File {
  val diagnosticsHost = BackendDiagnosticsHost.getInstance(session)

  val clientName = session.name
  val logTransmissionRequest: FileTransmissionRequest = diagnosticsHost.getLog()
    ?: throw LogTransmissionException("Remote client should have been previously the LogTransmissionExternal.getLogRequestHandler")

  // Receiving the file is shown as an indeterminate progress step, because its size is not known
  // in advance.
  return indeterminateStep(IdeBundle.message("progress.report.collect.client.logs.0")) {
    transmitClientLogs(logTransmissionRequest, clientName, session)
  }
}
