/*
 * Saves all documents inside a write action on the event dispatch thread, suspending the caller
 * until it finishes.
 */
package com.jetbrains.rdserver.lifecycle

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager

internal class SaveAllDocumentsAction {
  suspend fun saveAll() = edtWriteAction { FileDocumentManager.getInstance().saveAllDocuments() }
}
