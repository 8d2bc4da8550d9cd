// Stand-in for the host IDE platform's module lookups. Projects here have no modules.
package com.intellij.openapi.module

import com.intellij.psi.PsiElement

object ModuleUtilCore {
    /**
     * Always null, where the platform returns the module containing the element.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun findModuleForPsiElement(element: PsiElement): Module? = null
}
