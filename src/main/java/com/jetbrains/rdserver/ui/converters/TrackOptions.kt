package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession

/** For which client session and in which context a component is converted. */
data class TrackOptions(val session: ClientAppSession, val conversionContext: BeConversionContext)
