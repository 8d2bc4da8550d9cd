package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** A port forwarded between the host and a client: [targetPortNumber] on one side, [counterpartPortNumber] on the other. */
interface ForwardedPort {
  val configuration: PortConfiguration
  val targetPortNumber: Int
  val counterpartPortNumber: Int
  /**
   * Labels to look the port up by, as in PortForwardingManager.getPorts(label).
   */
  val labels: Set<String>
}
