package com.jetbrains.rd.platform.codeWithMe.connection

/** Data is flowing. */
object FlowSignal : FlowValue()
