package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable

/** The page as a provider of the dialog's top component, if it is one. */
fun Configurable.asTopComponentProvider(): Configurable.TopComponentProvider? = this as? Configurable.TopComponentProvider
