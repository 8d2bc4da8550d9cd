package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdCall

/**
 * Holds the calls the host makes to a client about port forwarding.
 */
class PortForwardingModel {
  /** Asks the controlling client whether a client port may be forwarded to the host. */
  val askReverseForwardingConfirmation = RdCall<Int, Boolean>()
}
