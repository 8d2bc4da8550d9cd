/*
 * Keys settings sessions by project; every null project id maps to one key.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.RdProjectId

data class RemoteSettingsSessionKey(val projectId: RdProjectId?)
