/*
 * True only for TCP forwarding of type PER_CLIENT; GLOBAL, PER_CLIENT_REVERSED and URL exposure
 * give false.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

/**
 * The as? cast yields null for configurations that are not TCP forwarding, so they never match
 * PER_CLIENT.
 */
fun isPerClientDirectForwardedPort(configuration: PortConfiguration): Boolean =
  (configuration as? PortConfiguration.TcpForwarding)?.type == PortConfiguration.TcpForwarding.Type.PER_CLIENT

@JvmName("isPerClientDirectForwardedPortOf")
fun PortConfiguration.isPerClientDirectForwardedPort(): Boolean = isPerClientDirectForwardedPort(this)

/**
 * The JvmName getter keeps the Java name apart from the functions.
 */
val PortConfiguration.isPerClientDirectForwardedPort: Boolean
  @JvmName("getPerClientDirectForwardedPort") get() = isPerClientDirectForwardedPort(this)
