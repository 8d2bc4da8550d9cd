/*
 * Exposes one top-level logger whose category comes from the SessionLifecycle class.
 */
package com.jetbrains.rdserver.lifecycle

import com.intellij.openapi.diagnostic.Logger

val log: Logger = Logger.getInstance(SessionLifecycle::class.java)
