package com.jetbrains.rdserver.diagnostics

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.RdDiagnosticsModel
import com.jetbrains.codeWithMe.model.diagnosticsModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.withContext

/** The diagnostics of one client's session. */
class BackendDiagnosticsHost(private val session: ClientAppSession) {
  /** Asks the client for its log: how to fetch it, or null if it has none. */
  suspend fun getLog(): FileTransmissionRequest? = session.protocol.diagnosticsModel.getClientLog.startSuspending(Unit)

  /** Answers the client's requests for the back end's logs and fingerprints, as that client. */
  class ModelBinder : AppExtListener<Protocol, RdDiagnosticsModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, parent: Protocol, model: RdDiagnosticsModel) {
      // The client's id is put into the coroutine context, so work done for this request is
      // attributed to that client.
      model.getBackendLogs.setSuspend { _, projectId ->
        withContext(session.clientId.asContextElement()) { getLogsFromBackend(projectId, session) }
      }
      // Unlike the logs handler, this one is not suspending and sets no client id.
      model.getFingerprints.set { _ -> getFingerprints() }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): BackendDiagnosticsHost = session.service()
  }
}
