package com.jetbrains.codeWithMe.model

import java.util.UUID

/** A log file sent to the client, under the name and id of its transmission. */
data class LogFileData(val name: String, val uuid: UUID)
