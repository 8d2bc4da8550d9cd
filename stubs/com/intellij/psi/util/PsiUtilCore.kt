// Stand-in for the host IDE platform's PSI utilities. No PSI is built from files here.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem

object PsiUtilCore {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun findFileSystemItem(project: Project?, file: VirtualFile?): PsiFileSystemItem? = null
}
