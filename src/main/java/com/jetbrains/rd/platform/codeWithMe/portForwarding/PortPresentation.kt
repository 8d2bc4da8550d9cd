package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** How a forwarded port is shown to users. */
class PortPresentation(val name: String?)
