package com.jetbrains.rdserver.projectView

import com.intellij.ide.IdeView
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

/** The directories of the items a client has selected, for the actions that create elements there. */
class BackendIdeView(private val items: () -> List<PsiFileSystemItem>?) : IdeView {
  override val directories: Array<PsiDirectory>
    get() = items().orEmpty().mapNotNull { it as? PsiDirectory ?: (it as? PsiFile)?.containingDirectory }.distinct().toTypedArray()

  /**
   * Returns null unless exactly one directory is selected; nothing is asked of the user.
   */
  override fun getOrChooseDirectory(): PsiDirectory? = directories.singleOrNull()
}
