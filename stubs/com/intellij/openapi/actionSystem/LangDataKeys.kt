// Stand-in for the host IDE platform's data keys of language support.
package com.intellij.openapi.actionSystem

import com.intellij.ide.IdeView
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiElement

object LangDataKeys {
    @JvmField val IDE_VIEW = DataKey.create<IdeView>("IDEView")
    @JvmField val PSI_ELEMENT = DataKey.create<PsiElement>("psi.Element")
    @JvmField val PSI_ELEMENT_ARRAY = DataKey.create<Array<out PsiElement>>("psi.Element.array")
    @JvmField val PASTE_TARGET_PSI_ELEMENT = DataKey.create<PsiElement>("psi.pasteTargetElement")
    @JvmField val MODULE_CONTEXT = DataKey.create<Module>("context.Module")
    @JvmField val MODULE_CONTEXT_ARRAY = DataKey.create<Array<out Module>>("context.Module.Array")
}
