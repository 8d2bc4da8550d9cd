package com.jetbrains.rd.platform.codeWithMe.connection

/** The flow was ended in order. */
object FlowEnd : FlowValue()
