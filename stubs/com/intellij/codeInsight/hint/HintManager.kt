// Stand-in for the host IDE platform's hint manager: no hints are shown here.
package com.intellij.codeInsight.hint

import com.intellij.util.application

class HintManager {
    /**
     * Unlike the platform, this stub hides nothing.
     */
    fun hideAllHints() {}

    companion object {
        @JvmStatic
        fun getInstance(): HintManager = application.getService(HintManager::class.java)
    }
}
