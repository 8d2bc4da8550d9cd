package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientType
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime

/** The application session of a remote client, talking to it through its protocol while its lifetime lasts. */
class RemoteAppSessionImpl(
  clientId: ClientId,
  type: ClientType,
  override val name: String,
  val protocol: Protocol,
  val lifetime: Lifetime,
) : ClientAppSession(clientId, type)

/**
 * Only a RemoteAppSessionImpl has a protocol; any other session makes this throw
 * IllegalStateException.
 */
val ClientAppSession.protocol: Protocol
  get() = (this as? RemoteAppSessionImpl)?.protocol ?: error("$this has no protocol")
