/*
 * Tests whether a configuration exposes a port under a URL, offered as a function, an extension
 * function and a property.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding

fun isExposedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.UrlExposure

/**
 * These JvmName annotations keep the three forms from clashing in Java.
 */
@JvmName("isExposedPortOf")
fun PortConfiguration.isExposedPort(): Boolean = isExposedPort(this)

val PortConfiguration.isExposedPort: Boolean
  @JvmName("getExposedPort") get() = isExposedPort(this)
