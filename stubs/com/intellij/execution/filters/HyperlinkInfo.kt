// Stand-in for the host IDE platform's console hyperlink: where following the link leads.
package com.intellij.execution.filters

import com.intellij.openapi.project.Project

fun interface HyperlinkInfo {
    fun navigate(project: Project)

    fun includeInOccurenceNavigation(): Boolean = true
}
