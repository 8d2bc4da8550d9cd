// Stand-in for the host IDE platform's PSI element.
package com.intellij.psi

interface PsiElement {
    val containingFile: PsiFile?

    fun delete()
}
