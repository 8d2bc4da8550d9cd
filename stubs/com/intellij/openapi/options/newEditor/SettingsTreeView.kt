// Stand-in for the host IDE platform's settings tree.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

class SettingsTreeView {
    companion object {
        /** The project a page belongs to; here the given one. */
        @JvmStatic
        fun prepareProject(project: Project?, configurable: Configurable): Project? = project
    }
}
