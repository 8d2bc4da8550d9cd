/*
 * Logger for the intentions package, using AltEnterMenu as its category.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.openapi.diagnostic.logger

internal val LOG = logger<AltEnterMenu>()
