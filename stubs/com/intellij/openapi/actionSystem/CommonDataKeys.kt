// Stand-in for the host IDE platform's common data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

object CommonDataKeys {
    @JvmField val NAVIGATABLE_ARRAY = DataKey.create<Array<out Navigatable>>("NavigatableArray")
    @JvmField val VIRTUAL_FILE = DataKey.create<VirtualFile>("virtualFile")
    @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
}
