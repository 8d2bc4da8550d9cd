/*
 * TCP forwarding of per-client type, carrying the counterpart port number that
 * ForwardedPortImpl.create reads.
 */
package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration

class PerClientTcpForwardingConfigurationImpl(val attributes: PerClientPortAttributes) :
  PortConfiguration.TcpForwarding(Type.PER_CLIENT)
