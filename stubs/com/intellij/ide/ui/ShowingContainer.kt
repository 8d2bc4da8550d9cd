// Stand-in for the host IDE platform's container that keeps the components of remote popups "showing".
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import com.intellij.util.application
import javax.swing.JPanel

class ShowingContainer : JPanel() {
    companion object {
        @JvmStatic
        fun getInstance(project: Project?): ShowingContainer = (project ?: application).getService(ShowingContainer::class.java)
    }
}
