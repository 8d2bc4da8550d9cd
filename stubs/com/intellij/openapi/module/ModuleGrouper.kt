// Stand-in for the host IDE platform's module grouping. Projects here have no modules.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class ModuleGrouper private constructor(val allModules: List<Module>) {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun instanceFor(project: Project) = ModuleGrouper(emptyList())
    }
}
