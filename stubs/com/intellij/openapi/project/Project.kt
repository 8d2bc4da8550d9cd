// Stand-in for the host IDE platform's project.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

open class Project(val name: String, val basePath: String? = null) : ComponentManager() {
    @Volatile
    var isDisposed = false

    override fun toString() = "Project '$name'"
}
