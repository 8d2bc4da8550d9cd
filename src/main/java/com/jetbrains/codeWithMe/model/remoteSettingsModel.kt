/*
 * Gets the protocol's single remote settings model, creating it on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.Protocol

val Protocol.remoteSettingsModel: RemoteSettingsModel get() = getOrCreateExtension(RemoteSettingsModel::class) { RemoteSettingsModel() }
