// Stand-in for the host IDE platform's action update session: its cached results and presentations.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation

interface SuspendingUpdateSession {
    fun visitCaches(visitor: (action: AnAction, key: String, value: Any) -> Unit)
    suspend fun presentationSuspend(action: AnAction): Presentation
}
