/*
 * True only for TCP forwarding of type GLOBAL; URL exposure and the other TCP types give false.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

/**
 * The as? cast yields null for configurations that are not TCP forwarding, and null never equals
 * GLOBAL.
 */
fun isGlobalForwardedPort(configuration: PortConfiguration): Boolean =
  (configuration as? PortConfiguration.TcpForwarding)?.type == PortConfiguration.TcpForwarding.Type.GLOBAL

/**
 * JvmName keeps this from clashing with the plain function in Java.
 */
@JvmName("isGlobalForwardedPortOf")
fun PortConfiguration.isGlobalForwardedPort(): Boolean = isGlobalForwardedPort(this)

val PortConfiguration.isGlobalForwardedPort: Boolean
  @JvmName("getGlobalForwardedPort") get() = isGlobalForwardedPort(this)
