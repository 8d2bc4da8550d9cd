package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.ProjectModel

/** The project model on the protocol of the session's client. */
val ClientProjectSession.protocolModel: ProjectModel
  get() = appSession.protocol.getOrCreateExtension(ProjectModel::class) { ProjectModel() }
