package com.jetbrains.rd.platform.codeWithMe.connection

/** A state of the data flow over a wire. */
abstract class FlowValue
