package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** How a port is made reachable: exposed under a URL or forwarded over TCP. */
abstract class PortConfiguration {
  class UrlExposure(val exposedUrl: String) : PortConfiguration()

  open class TcpForwarding(val type: Type) : PortConfiguration() {
    /**
     * PER_CLIENT counts as direct and PER_CLIENT_REVERSED as reversed in the is* checks.
     */
    enum class Type { GLOBAL, PER_CLIENT, PER_CLIENT_REVERSED }
  }
}
