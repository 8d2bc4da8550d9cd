/*
 * Filters lists of ForwardedPort by direction and by target or counterpart port number, using the
 * global and per-client classification helpers. The public extension functions first check a value
 * from PortForwardingManagerImpl. Depending on it, they either return the receiver unchanged or
 * dispatch on PortDirectionType to a per-direction filter. Each of those filters reads getState()
 * or computeFlag() once per call, walks the list in order and collects matches into a new
 * ArrayList, stopping after the first match in some modes. The backend and frontend variants join
 * one direct and one reversed filter, and the plain wrappers let callers pass the list as an
 * argument.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

object ForwardedPortsFilter {
  private val logger = Logger.getInstance(ForwardedPortsFilter::class.java)

  /**
   * When getState() returns 0, the receiver instance itself is returned, not a filtered copy.
   * Otherwise the exhaustive when over the enum picks a filter, so adding a direction constant
   * will not compile until it is handled here.
   */
  fun List<ForwardedPort>.filterPortsByDirection(direction: PortDirectionType): List<ForwardedPort> {
    if (PortForwardingManagerImpl.getState() == 0) {
      return this
    }

    return when (direction) {
      PortDirectionType.DIRECT -> filterDirectForwardedPorts()
      PortDirectionType.REVERSED -> filterReverseForwardedPorts()
    }
  }

  /**
   * With computeFlag() nonzero, only global ports qualify and the result holds at most one port.
   * With zero, global and per-client direct ports all qualify and are kept in list order. Example:
   * [direct A, global B, global C] gives [B] for nonzero and [A, B, C] for zero.
   */
  fun List<ForwardedPort>.filterDirectForwardedPorts(): List<ForwardedPort> {
    val flag = PortForwardingManagerImpl.computeFlag()
    val result = ArrayList<ForwardedPort>()
    for (port in this) {
      val configuration = port.configuration
      val matches = if (flag != 0) {
        isGlobalForwardedPort(configuration)
      }
      else {
        isGlobalForwardedPort(configuration) || isPerClientDirectForwardedPort(
          configuration)
      }
      if (!matches) continue
      result.add(port)
      // in this mode only the first match is taken
      if (flag != 0) break
    }
    return result
  }

  /**
   * When computeFlag() returns 0, every per-client reversed port is kept in list order and all
   * other ports are dropped.
   */
  fun List<ForwardedPort>.filterReverseForwardedPorts(): List<ForwardedPort> {
    val flag = PortForwardingManagerImpl.computeFlag()
    val result = ArrayList<ForwardedPort>()
    for (port in this) {
      val matches = isPerClientReversedForwardedPort(port.configuration)
      // in this mode the search stops before anything is added
      if (flag != 0) break
      if (matches) {
        result.add(port)
      }
    }
    return result
  }

  /**
   * Uses the same getState() gate as filterPortsByDirection, so a 0 state returns the whole
   * receiver with no port-number check.
   */
  fun List<ForwardedPort>.filterForwardedPortsByTargetPortNumber(
    portDirectionType: PortDirectionType,
    targetPortNumber: Int,
  ): List<ForwardedPort> {
    if (PortForwardingManagerImpl.getState() == 0) {
      return this
    }

    return when (portDirectionType) {
      PortDirectionType.DIRECT -> filterDirectPortsByTargetPortNumber(targetPortNumber)
      PortDirectionType.REVERSED -> filterReversePortsByTargetPortNumber(targetPortNumber)
    }
  }

  /**
   * This gate reads computeFlag() rather than getState(), and a nonzero value returns the receiver
   * unchanged.
   */
  fun List<ForwardedPort>.filterForwardedPortsByCounterpartPortNumber(
    portDirectionType: PortDirectionType,
    counterpartPortNumber: Int,
  ): List<ForwardedPort> {
    if (PortForwardingManagerImpl.computeFlag() != 0) {
      return this
    }

    return when (portDirectionType) {
      PortDirectionType.DIRECT -> filterDirectPortsByCounterpartPortNumber(counterpartPortNumber)
      PortDirectionType.REVERSED -> filterReversePortsByCounterpartPortNumber(counterpartPortNumber)
    }
  }

  /**
   * Joins direct ports matched on target number with reversed ports matched on counterpart number,
   * direct results first. It calls the private filters directly, so the gate checks in the public
   * functions above do not apply here.
   */
  fun List<ForwardedPort>.filterBackendForwardedPorts(portNumber: Int): List<ForwardedPort> {
    return filterDirectPortsByTargetPortNumber(portNumber) +
           filterReversePortsByCounterpartPortNumber(portNumber)
  }

  /**
   * Mirror of the backend view: direct ports are matched on counterpart number and reversed ports
   * on target number, with direct results first.
   */
  fun List<ForwardedPort>.filterFrontendForwardedPorts(portNumber: Int): List<ForwardedPort> {
    return filterDirectPortsByCounterpartPortNumber(portNumber) +
           filterReversePortsByTargetPortNumber(portNumber)
  }

  // Callers outside this object pass the list as the first argument.
  @JvmName("filterByTarget")
  fun filterForwardedPortsByTargetPortNumber(ports: List<ForwardedPort>, type: PortDirectionType, portNumber: Int) =
    ports.filterForwardedPortsByTargetPortNumber(type, portNumber)

  /**
   * The distinct JVM names are needed because each member extension compiles to a method taking
   * the list as its first parameter, which would clash with the signature of the same-named
   * wrapper.
   */
  @JvmName("filterByCounterpart")
  fun filterForwardedPortsByCounterpartPortNumber(ports: List<ForwardedPort>, type: PortDirectionType, portNumber: Int) =
    ports.filterForwardedPortsByCounterpartPortNumber(type, portNumber)

  @JvmName("filterBackend")
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int) = ports.filterBackendForwardedPorts(portNumber)

  @JvmName("filterFrontend")
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int) = ports.filterFrontendForwardedPorts(portNumber)

  /**
   * With a nonzero getState(), every global or per-client direct port whose targetPortNumber
   * equals the argument is kept. Example: for target 8080 and [global 3000, direct 8080, global
   * 8080], the result is [direct 8080, global 8080]. With 0, only the first global port is
   * returned.
   */
  private fun List<ForwardedPort>.filterDirectPortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    val flag = PortForwardingManagerImpl.getState()
    val result = ArrayList<ForwardedPort>()
    for (port in this) {
      val configuration = port.configuration
      val matches = if (flag == 0) {
        isGlobalForwardedPort(configuration)
      }
      else {
        (isGlobalForwardedPort(configuration) || isPerClientDirectForwardedPort(configuration)) && port.targetPortNumber == targetPortNumber
      }
      if (!matches) continue
      result.add(port)
      // in this mode only the first match is taken
      if (flag == 0) break
    }
    return result
  }

  /**
   * Same scheme as the target filter, but matched on counterpartPortNumber. With a nonzero state,
   * every matching global or per-client direct port is kept; with 0, only the first global port is
   * returned.
   */
  private fun List<ForwardedPort>.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    val flag = PortForwardingManagerImpl.getState()
    val result = ArrayList<ForwardedPort>()
    for (port in this) {
      val configuration = port.configuration
      val matches = if (flag == 0) {
        isGlobalForwardedPort(configuration)
      }
      else {
        (isGlobalForwardedPort(configuration) ||
        isPerClientDirectForwardedPort(configuration)) &&
        port.counterpartPortNumber == counterpartPortNumber
      }
      if (!matches) continue
      result.add(port)
      // in this mode only the first match is taken
      if (flag == 0) break
    }
    return result
  }

  /**
   * With computeFlag() zero, every per-client reversed port whose targetPortNumber equals the
   * argument is kept. With nonzero, the first per-client reversed port is returned whatever its
   * number.
   */
  private fun List<ForwardedPort>.filterReversePortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    val flag = PortForwardingManagerImpl.computeFlag()
    val result = ArrayList<ForwardedPort>()
    for (port in this) {
      val configuration = port.configuration
      val matches = if (flag != 0) {
        isPerClientReversedForwardedPort(configuration)
      }
      else {
        isPerClientReversedForwardedPort(configuration) &&
        port.targetPortNumber == targetPortNumber
      }
      if (!matches) continue
      result.add(port)
      // in this mode only the first match is taken
      if (flag != 0) break
    }
    return result
  }

  /**
   * Same as the reversed target filter, but compared on counterpartPortNumber. For counterpart 22
   * and flag zero, [reversed 22, reversed 23] yields [reversed 22].
   */
  private fun List<ForwardedPort>.filterReversePortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    val flag = PortForwardingManagerImpl.computeFlag()
    val result = ArrayList<ForwardedPort>()
    for (port in this) {
      val configuration = port.configuration
      val matches = if (flag != 0) {
        isPerClientReversedForwardedPort(configuration)
      }
      else {
        isPerClientReversedForwardedPort(configuration) &&
        port.counterpartPortNumber == counterpartPortNumber
      }
      if (!matches) continue
      result.add(port)
      // in this mode only the first match is taken
      if (flag != 0) break
    }
    return result
  }
}
