// Stand-in for the host IDE platform's PSI of a file or directory.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiFileSystemItem : PsiElement {
    val virtualFile: VirtualFile
}
