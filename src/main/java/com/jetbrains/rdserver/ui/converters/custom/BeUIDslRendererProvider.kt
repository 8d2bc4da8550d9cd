/*
 * Picks the list-cell renderer for UI DSL lists: a BeUIDslListRowRenderer for non-local clients,
 * the default provider's renderer otherwise.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import com.intellij.ui.dsl.listCellRenderer.impl.DefaultUiDslRendererProvider
import javax.swing.ListCellRenderer

class BeUIDslRendererProvider : DefaultUiDslRendererProvider() {
    // Only applies when the current client is not the local one
    private fun isApplicable(): Boolean = !ClientId.isCurrentlyUnderLocalId

    override fun <T> getLcrRenderer(renderContent: (LcrRow<T>) -> Unit): ListCellRenderer<T> {
        // Checked per call, so the choice follows the ClientId current when the renderer is
        // requested.
        return if (isApplicable()) BeUIDslListRowRenderer(renderContent) else super.getLcrRenderer(renderContent)
    }
}
