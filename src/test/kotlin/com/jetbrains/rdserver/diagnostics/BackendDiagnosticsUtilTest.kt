/*
 * Tests the diagnostics collection. A log directory in a temporary folder holds an IDE log and a
 * thread dump. The guest client's log arrives as a zip that the test serves through stubbed
 * protocol handlers. The collected zip is then checked by its entry names. A second test has an
 * owner ask for the backend logs and receive the zip over file transmission. A third checks that
 * fingerprints are read from a JSON file in the config directory.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.io.Compressor
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.diagnosticsModel
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdFileContent
import com.jetbrains.rd.ide.model.fileTransmissionModel
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayInputStream
import java.nio.file.Path
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlin.io.path.createDirectory
import kotlin.io.path.writeText

class BackendDiagnosticsUtilTest {
  /**
   * JUnit creates a new temporary directory for each test.
   */
  @TempDir
  lateinit var dir: Path
  private val disposable = Disposer.newDisposable()
  /**
   * Every session opened by a test, so tearDown can end each one.
   */
  private val lifecycles = mutableListOf<SessionLifecycle>()

  @BeforeEach
  fun setUp() {
    ApplicationManager.setApplication(Application())
    val logs = dir.resolve("log").createDirectory()
    // Points the log path at the temporary folder, so the collector reads these two files.
    System.setProperty("idea.log.path", logs.toString())
    logs.resolve("idea.log").writeText("started")
    logs.resolve("threadDump-1$JSTACK_EXTENSION").writeText("\"main\" RUNNABLE")
  }

  @AfterEach
  fun tearDown() {
    lifecycles.forEach { it.end() }
    Disposer.dispose(disposable)
  }

  private suspend fun openSession(id: String, type: ClientType) =
    SessionLifecycle(Lifetime.Eternal, ClientId(id), type, id).also { lifecycles += it; it.start() }.session

  private fun entries(zip: ByteArray): List<String> =
    ZipInputStream(ByteArrayInputStream(zip)).use { generateSequence { it.nextEntry?.name }.toList() }

  @Test
  fun `the zip holds the backend logs, thread dumps, the asking client's log and the diagnostics`() = runBlocking {
    val session = openSession("guest", ClientType.GUEST)
    ClientSessionsManager.getInstance().registerProjectSession(ClientProjectSession(Project("p"), session))
    val request = FileTransmissionRequest("client.zip", UUID.randomUUID())
    // The client log arrives in two steps: getClientLog answers with a file request, then
    // requestFile must be called with that same request and returns the zip bytes. The expected
    // "guest/client.log" shows the entries placed under the client's id.
    session.protocol.diagnosticsModel.getClientLog.set { _ -> request }
    val clientZip = dir.resolve("client.zip").toFile()
    Compressor.Zip(clientZip).use { it.addFile("client.log", "client".toByteArray()) }
    session.protocol.fileTransmissionModel.requestFile.set { req -> assertEquals(request, req); clientZip.readBytes() }

    // Runs under the guest's client id, so the guest is the client whose log is fetched.
    val zip = withContext(session.clientId.asContextElement()) { collectLogsBackend(null, true) }

    assertEquals(
      setOf("backend-logs/idea.log", "backend-logs/threadDump-1.jstack", "backend-thread-dumps/threadDump-1.jstack",
            "guest/client.log", "memory.txt", "debug-info.txt", "all-threads.txt", "clients.txt"),
      entries(zip.readBytes()).toSet())
    // The collected zip is a file on disk that the test removes.
    zip.delete()
    // Makes runBlocking, and so the test method, return Unit instead of the Boolean from delete.
    // JUnit Jupiter only runs test methods that return void.
    Unit
  }

  @Test
  fun `an owner's request for the backend logs sends it the zip`() = runBlocking {
    // The binder is registered before the session opens, so it can attach its handler when the
    // owner's model appears.
    AppExtListener.EP_NAME.registerExtension(BackendDiagnosticsHost.ModelBinder(), disposable)
    val session = openSession("owner", ClientType.OWNER)
    val received = CompletableDeferred<RdFileContent>()
    session.protocol.fileTransmissionModel.sendFile.set { content -> received.complete(content) }

    // The reply only names the file. Its bytes come separately through sendFile, with a request
    // matching by name and uuid.
    val data = session.protocol.diagnosticsModel.getBackendLogs.startSuspending(null)!!

    val content = withTimeout(5000) { received.await() }
    assertEquals(BACKEND_LOG_ZIP_FILE_NAME, data.name)
    assertEquals(content.request, FileTransmissionRequest(data.name, data.uuid))
    assertTrue("backend-logs/idea.log" in entries(content.content))
  }

  @Test
  fun `fingerprints are read from the project fingerprint file`() {
    // The config path is set to the temporary directory, where fingerprints.json is written as an
    // array of objects.
    System.setProperty("idea.config.path", dir.toString())
    dir.resolve("fingerprints.json").writeText("""[{"fingerprint": "ab:cd"}, {"fingerprint": "ef:01"}]""")
    assertEquals(FingerprintsData(listOf("ab:cd", "ef:01")), getFingerprints())
  }
}
