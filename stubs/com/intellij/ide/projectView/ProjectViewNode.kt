// Stand-in for the host IDE platform's project view node.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class ProjectViewNode<T>(project: Project, value: T) : AbstractTreeNode<T>(project, value) {
    open val virtualFile: VirtualFile? get() = null
}
