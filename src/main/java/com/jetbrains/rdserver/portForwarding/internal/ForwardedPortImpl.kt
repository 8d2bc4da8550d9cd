/*
 * Holds a forwarded port's target number, counterpart number, labels, configuration and
 * presentation. Ports are built only through create, which picks the counterpart number from the
 * configuration's type. A volatile validity flag can be set from any thread and shows in toString.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl

class ForwardedPortImpl private constructor(
  override val targetPortNumber: Int,
  override val counterpartPortNumber: Int,
  override val labels: Set<String>,
  override val configuration: PortConfiguration,
  val presentation: PortPresentation,
) : ForwardedPort {
  /**
   * Volatile, so a setValid on one thread is seen by toString on another.
   */
  @Volatile
  private var valid = true

  fun setValid(value: Boolean) {
    valid = value
  }

  override fun toString() = "ForwardedPort($targetPortNumber -> $counterpartPortNumber, valid=$valid)"

  companion object {
    /** A per-client port goes to its preferred number on the other side, any other to the same number. */
    fun create(portNumber: Int, labels: Set<String>, configuration: PortConfiguration, presentation: PortPresentation): ForwardedPortImpl {
      // For example, port 8080 with a per-client configuration that prefers 9000 gives 8080 ->
      // 9000, while any other configuration gives 8080 -> 8080.
      val counterpart = when (configuration) {
        is PerClientTcpForwardingConfigurationImpl -> configuration.attributes.preferredPortNumber
        is PerClientTcpReversedForwardingConfigurationImpl -> configuration.attributes.preferredPortNumber
        else -> portNumber
      }
      return ForwardedPortImpl(portNumber, counterpart, labels, configuration, presentation)
    }
  }
}
