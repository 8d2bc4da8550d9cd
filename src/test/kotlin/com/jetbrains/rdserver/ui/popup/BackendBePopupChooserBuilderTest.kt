/*
 * Checks that a chooser popup built on the backend is mirrored to the client. Showing it adds one
 * BeListPopup, with its title and items, to the session's BePopupUiModel. Firing that entry's
 * choose signal with an index runs the item-chosen callback with that item, hides the popup and
 * removes it from the model. The session comes from a SessionLifecycle that is never started.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientType
import com.intellij.util.Consumer
import com.jetbrains.rd.ide.model.BeListPopup
import com.jetbrains.rd.ide.model.BePopupUiModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import javax.swing.JList

class BackendBePopupChooserBuilderTest {
  @Test
  fun `the client sees the popup's title and items and its choice runs the callback`() {
    ApplicationManager.setApplication(Application())
    val session = SessionLifecycle(Lifetime.Eternal, ClientId("popup"), ClientType.GUEST, "guest").session
    val chosen = mutableListOf<String>()
    val popup = BackendBePopupChooserBuilder(session, JList(arrayOf("alpha", "beta")))
      .setTitle("Pick one")
      .setItemChosenCallback(Consumer<String> { chosen += it })
      .createPopup()

    val shown = mutableListOf<BeListPopup>()
    val client = session.protocol.getOrCreateExtension(BePopupUiModel::class) { BePopupUiModel() }
    // Only additions are recorded; the later removal is checked through the model's size.
    client.bePopups.adviseAddRemove(Lifetime.Eternal) { op, _, model -> if (op == AddRemove.Add) shown += model }
    popup.showInFocusCenter()

    assertEquals("Pick one", shown.single().settings.title)
    assertEquals(listOf("alpha", "beta"), shown.single().items)
    // Choices travel as indices into the items, so listOf(1) picks "beta".
    shown.single().choose.fire(listOf(1))
    assertEquals(listOf("beta"), chosen)
    assertFalse(popup.isVisible())
    assertEquals(0, client.bePopups.size)
  }
}
