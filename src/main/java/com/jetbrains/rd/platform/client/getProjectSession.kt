/*
 * Finds the project session of a client app session whose project has the given id.
 */
package com.jetbrains.rd.platform.client

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.rdProjectId

/**
 * Null when no project matches; if several match, the first one wins.
 */
fun getProjectSession(appSession: ClientAppSession, projectId: RdProjectId): ClientProjectSession? =
  appSession.projectSessions.firstOrNull { it.project.rdProjectId == projectId }
