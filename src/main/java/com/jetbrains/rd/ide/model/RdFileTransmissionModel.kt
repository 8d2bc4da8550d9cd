package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

/** Files passed between the back end and a client. */
class RdFileTransmissionModel {
  /** The back end sends a file to the client. */
  val sendFile = RdCall<RdFileContent, Unit>()
  /** The back end fetches the file that the client prepared for a request. */
  val requestFile = RdCall<FileTransmissionRequest, ByteArray>()
}
