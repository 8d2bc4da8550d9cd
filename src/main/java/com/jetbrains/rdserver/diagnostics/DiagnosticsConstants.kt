/*
 * Holds the shared names of diagnostics archives, directories and files; JSTACK_EXTENSION includes
 * its leading dot.
 */
package com.jetbrains.rdserver.diagnostics

const val BASE_LOG_FILE_NAME = "remote-dev-logs"
const val UNATTENDED_BASE_LOG_FILE_NAME = "remote-dev-unattended-logs"
const val GUEST_BACKEND_LOGS_DIR_NAME = "backend-logs"
const val GUEST_THREAD_DUMPS_DIR_NAME = "backend-thread-dumps"
const val JSTACK_EXTENSION = ".jstack"
const val BACKEND_LOG_ZIP_FILE_NAME = "backend-logs.zip"
