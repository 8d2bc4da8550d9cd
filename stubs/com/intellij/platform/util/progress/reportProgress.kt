// Stand-in for the host IDE platform's progress reporting over a number of steps.
package com.intellij.platform.util.progress

suspend fun <T> reportProgress(size: Int, action: suspend ProgressReporter.() -> T): T = ProgressReporter(size).action()
