// Stand-in for the host IDE platform's provider of UI DSL list cell renderers: for the local client
// it gives the plain Swing renderer (this stand-in does not run renderContent).
package com.intellij.ui.dsl.listCellRenderer.impl

import com.intellij.ui.dsl.listCellRenderer.LcrRow
import javax.swing.DefaultListCellRenderer
import javax.swing.ListCellRenderer

open class DefaultUiDslRendererProvider {
    @Suppress("UNCHECKED_CAST")
    open fun <T> getLcrRenderer(renderContent: (LcrRow<T>) -> Unit): ListCellRenderer<T> =
        DefaultListCellRenderer() as ListCellRenderer<T>
}
