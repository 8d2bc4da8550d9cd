// Stand-in for the host IDE platform's console filter providers, registered by plugins.
package com.intellij.execution.filters

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ConsoleFilterProvider {
    fun getDefaultFilters(project: Project): Array<Filter>

    companion object {
        @JvmField
        val FILTER_PROVIDERS = ExtensionPointName<ConsoleFilterProvider>("com.intellij.consoleFilterProvider")
    }
}
