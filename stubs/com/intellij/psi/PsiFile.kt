// Stand-in for the host IDE platform's PSI file.
package com.intellij.psi

interface PsiFile : PsiFileSystemItem {
    val containingDirectory: PsiDirectory?
}
