/*
 * True only for TCP forwarding of type PER_CLIENT_REVERSED; GLOBAL, PER_CLIENT and URL exposure
 * give false.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

/**
 * The as? cast yields null for configurations that are not TCP forwarding, so they never match
 * PER_CLIENT_REVERSED.
 */
fun isPerClientReversedForwardedPort(configuration: PortConfiguration): Boolean =
  (configuration as? PortConfiguration.TcpForwarding)?.type == PortConfiguration.TcpForwarding.Type.PER_CLIENT_REVERSED

@JvmName("isPerClientReversedForwardedPortOf")
fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean = isPerClientReversedForwardedPort(this)

/**
 * The JvmName getter keeps the Java name apart from the functions.
 */
val PortConfiguration.isPerClientReversedForwardedPort: Boolean
  @JvmName("getPerClientReversedForwardedPort") get() = isPerClientReversedForwardedPort(this)
