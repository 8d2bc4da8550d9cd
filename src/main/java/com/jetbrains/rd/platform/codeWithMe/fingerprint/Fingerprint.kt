package com.jetbrains.rd.platform.codeWithMe.fingerprint

/** One entry of a fingerprint file. */
data class Fingerprint(val fingerprint: String)
