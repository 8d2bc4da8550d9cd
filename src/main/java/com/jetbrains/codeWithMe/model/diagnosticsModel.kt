/*
 * Gets the protocol's single diagnostics model, creating it on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.Protocol

val Protocol.diagnosticsModel: RdDiagnosticsModel
  get() = getOrCreateExtension(RdDiagnosticsModel::class) { RdDiagnosticsModel() }
