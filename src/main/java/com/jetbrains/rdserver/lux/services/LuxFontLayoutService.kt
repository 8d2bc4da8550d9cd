package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.editor.impl.view.FontLayoutService

/** The font layout of a remote development host, put in front of the host's own [delegate]. */
class LuxFontLayoutService(val delegate: FontLayoutService) : FontLayoutService()
