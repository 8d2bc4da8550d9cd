/*
 * Manages forwarded ports: whether forwarding is enabled, removing a port, and listing all ports
 * or those with a label.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

interface PortForwardingManager {
  fun isPortForwardingEnabled(): Boolean
  fun removePort(port: ForwardedPort): Boolean
  fun getPorts(label: String): List<ForwardedPort>
  fun getPorts(): List<ForwardedPort>
  @Deprecated("Use getPorts()")
  fun getPorts(hostPortNumber: Int): List<ForwardedPort>
}
