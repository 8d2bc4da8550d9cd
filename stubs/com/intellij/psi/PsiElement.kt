// Stand-in for the host IDE platform's PSI element.
package com.intellij.psi

import com.intellij.openapi.project.Project

interface PsiElement {
    val project: Project
    val containingFile: PsiFile?

    fun delete()
}
