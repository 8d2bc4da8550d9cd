// Stand-in for the host IDE platform's stack trace analysis: the filters for stack traces.
package com.intellij.unscramble

import com.intellij.execution.filters.Filter
import com.intellij.openapi.extensions.ProjectExtensionPointName

object AnalyzeStacktraceUtil {
    @JvmField
    val EP_NAME = ProjectExtensionPointName<Filter>("com.intellij.analyzeStacktraceFilter")
}
