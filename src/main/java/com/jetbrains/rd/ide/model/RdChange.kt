package com.jetbrains.rd.ide.model

/** One change carried by a patch. */
abstract class RdChange
