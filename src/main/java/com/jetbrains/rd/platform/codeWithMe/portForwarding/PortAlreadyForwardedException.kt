/*
 * Thrown for a port that is already forwarded; forwardedPort holds the existing forwarding.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

class PortAlreadyForwardedException(message: String, val forwardedPort: ForwardedPort) : Exception(message)
