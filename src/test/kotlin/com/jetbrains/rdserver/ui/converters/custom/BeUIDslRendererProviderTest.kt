/*
 * Checks that BeUIDslRendererProvider chooses its renderer by the current client id. A remote id
 * gets a renderer that draws rows through renderContent, and the local one gets a different
 * renderer.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.dsl.listCellRenderer.LcrRow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import javax.swing.JLabel
import javax.swing.JList

class BeUIDslRendererProviderTest {
  private val renderContent: (LcrRow<Int>) -> Unit = { it.text("#${it.value}") }

  @Test
  fun `a remote client gets rows rendered from renderContent, the local one the default renderer`() {
    // The choice is made when getLcrRenderer runs, so only that call needs the explicit id;
    // rendering below happens outside it and still gives "#7".
    val remote = ClientId.withExplicitClientId(ClientId("c1")) { BeUIDslRendererProvider().getLcrRenderer(renderContent) }
    val row = remote.getListCellRendererComponent(JList(arrayOf(7)), 7, 0, false, false) as JLabel
    assertEquals("#7", row.text)

    assertFalse(BeUIDslRendererProvider().getLcrRenderer(renderContent) is BeUIDslListRowRenderer<*>)
  }
}
