// Stand-in for the host IDE platform's progress step of unknown length: runs the action.
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * The platform shows text as the step's progress text; this stub drops it.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun <T> indeterminateStep(text: String, action: suspend CoroutineScope.() -> T): T = coroutineScope(action)
