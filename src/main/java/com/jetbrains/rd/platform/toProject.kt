package com.jetbrains.rd.platform

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

/** The open project that this id names, if any. */
fun RdProjectId.toProject(): Project? =
  ClientSessionsManager.getAppSessions(ClientKind.ALL).flatMap { it.projectSessions }.map { it.project }.firstOrNull { it.rdProjectId == this }
