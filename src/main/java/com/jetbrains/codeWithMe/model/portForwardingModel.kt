/*
 * Gets the protocol's single port forwarding model, creating it on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.Protocol

val Protocol.portForwardingModel: PortForwardingModel
  get() = getOrCreateExtension(PortForwardingModel::class) { PortForwardingModel() }
