package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId

/** A session's diagnostics: logs and fingerprints asked for by either side. */
class RdDiagnosticsModel {
  /** The client asks for the back end's logs (of a project, if named); null when they are not given. */
  val getBackendLogs = RdCall<RdProjectId?, LogFileData?>()
  /** The client asks for the back end's project fingerprints. */
  val getFingerprints = RdCall<Unit, FingerprintsData>()
  /** The back end asks the client to prepare its log; the client answers how to fetch it, or null. */
  val getClientLog = RdCall<Unit, FileTransmissionRequest?>()
}
