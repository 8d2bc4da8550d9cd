package com.jetbrains.rd.ide.model

import java.util.UUID

/** Names one file passed between the back end and a client. */
data class FileTransmissionRequest(val name: String, val uuid: UUID)
