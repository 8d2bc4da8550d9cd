/*
 * Reads the selected PSI elements from the data context. Deleting is offered only when there is at
 * least one, and all of them are deleted inside one write action.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.runWriteAction

/** Deletes the elements selected in a client's project view. */
object BackendProjectViewDeleteElementProvider : DeleteProvider {
  override fun canDeleteElement(dataContext: DataContext): Boolean = !dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY).isNullOrEmpty()

  override fun deleteElement(dataContext: DataContext) {
    // With no array it returns without a write action, while an empty array runs an empty one.
    val elements = dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY) ?: return
    runWriteAction { elements.forEach { it.delete() } }
  }
}
