// Stand-in for the host IDE platform's view that new-element actions create their elements in.
package com.intellij.ide

import com.intellij.psi.PsiDirectory

interface IdeView {
    val directories: Array<PsiDirectory>

    fun getOrChooseDirectory(): PsiDirectory?
}
