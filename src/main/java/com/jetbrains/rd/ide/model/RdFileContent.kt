package com.jetbrains.rd.ide.model

/** A file's bytes, sent for [request]. */
class RdFileContent(val request: FileTransmissionRequest, val content: ByteArray)
