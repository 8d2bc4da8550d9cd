// Stand-in for the host IDE platform's document manager: counts what it saves.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.service
import com.intellij.util.application

class FileDocumentManager {
    @Volatile
    var saveCount = 0
        private set

    /**
     * Only counts the call; unlike the platform, nothing is written to disk.
     */
    fun saveAllDocuments() {
        saveCount++
    }

    companion object {
        @JvmStatic
        fun getInstance(): FileDocumentManager = application.service()
    }
}
