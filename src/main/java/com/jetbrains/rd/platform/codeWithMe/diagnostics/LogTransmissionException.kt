package com.jetbrains.rd.platform.codeWithMe.diagnostics

/** A client's log file could not be obtained. */
class LogTransmissionException(message: String, cause: Throwable? = null) : Exception(message, cause)
