// Stand-in for the host IDE platform's PSI directory.
package com.intellij.psi

interface PsiDirectory : PsiFileSystemItem
