// Stand-in for the host IDE platform's project-level extension points; the stand-in projects have none.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(val name: String) {
    /**
     * Ignores the project; the platform returns the extensions registered for it.
     */
    fun getExtensions(project: Project): List<T> = emptyList()
}
