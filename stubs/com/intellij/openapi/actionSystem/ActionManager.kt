// Stand-in for the host IDE platform's action manager: the actions registered by id.
package com.intellij.openapi.actionSystem

import com.intellij.util.application
import java.util.concurrent.ConcurrentHashMap

class ActionManager {
    private val actions = ConcurrentHashMap<String, AnAction>()

    fun registerAction(id: String, action: AnAction) {
        // A taken id is silently overwritten here; the platform reports it as an error instead.
        actions[id] = action
    }

    fun getAction(id: String): AnAction? = actions[id]

    fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

    fun getActionIdList(prefix: String): List<String> = actions.keys.filter { it.startsWith(prefix) }

    companion object {
        @JvmStatic
        fun getInstance(): ActionManager = application.getService(ActionManager::class.java)
    }
}
