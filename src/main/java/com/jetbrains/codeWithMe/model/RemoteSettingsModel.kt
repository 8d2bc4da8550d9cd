package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.ViewableMap

/** The remote settings dialogs of a client, one per project (or none). */
class RemoteSettingsModel {
  /**
   * Keyed by project. A key with a null project id is a key of its own.
   */
  val remoteSettingsSessions = ViewableMap<RemoteSettingsSessionKey, RemoteSettingsSession>()
}
