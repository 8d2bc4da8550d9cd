/*
 * Outcome of a forwarding attempt: Success holds the port, and each Error subclass builds its
 * message from the port number. Because the classes are sealed, a when over them can cover every
 * case without an else branch.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

sealed class PortForwardingResult {
  class Success(val port: ForwardedPort) : PortForwardingResult()

  sealed class Error(val message: String) : PortForwardingResult()
  class PortAlreadyForwarded(portNumber: Int) : Error("Port $portNumber is already forwarded")
  /**
   * For example, port 70000 with range 1..65535 gives "Port 70000 is out of the valid range
   * 1..65535".
   */
  class PortOutOfValidRange(portNumber: Int, validRange: IntRange) : Error("Port $portNumber is out of the valid range $validRange")
  class CyclicForwardingError(portNumber: Int) : Error("Forwarding port $portNumber would make a cycle")
  class DeclinedByUsers(portNumber: Int) : Error("Forwarding port $portNumber was declined")
}
