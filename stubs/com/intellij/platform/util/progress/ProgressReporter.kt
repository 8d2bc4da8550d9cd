// Stand-in for the host IDE platform's progress reporter: runs each step; no progress is shown.
package com.intellij.platform.util.progress

class ProgressReporter(val size: Int) {
    suspend fun <T> itemStep(action: suspend () -> T): T = action()
}
