package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

/** The session of the client that controls this host, if one is connected. */
@Suppress("UnusedReceiverParameter")
fun Application.getControllerSessionOrNull(): ClientAppSession? =
  ClientSessionsManager.getAppSessions(ClientKind.CONTROLLER).firstOrNull()
