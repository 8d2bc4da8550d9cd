// Stand-in for the host IDE platform's marks on components that remote clients show as their own controls.
package com.intellij.ui

import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JComponent

object RemoteTransferUIManager {
    private const val FORBID_IN_LUX = "RemoteTransferUIManager.forbidBeControlizationInLux"
    private const val WELL_BE_CONTROLIZABLE = "RemoteTransferUIManager.wellBeControlizable"

    @JvmStatic
    fun isBeControlizationForbiddenInLux(component: JComponent): Boolean = component.getClientProperty(FORBID_IN_LUX) == true

    @JvmStatic
    fun isBeControlizationForbiddenInLux(editor: EditorImpl): Boolean = isBeControlizationForbiddenInLux(editor.component)

    @JvmStatic
    fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_BE_CONTROLIZABLE) == true
}
