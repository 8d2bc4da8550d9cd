package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPosition
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionPointContext
import com.jetbrains.rdserver.editors.getTextControlId
import java.awt.Component

/** Where the client of a session places a popup that points at a back end place. */
object BeBackendContextProvider {
  /**
   * In the client's editor at the point when the point is in an editor that the client has open
   * (the editor of [from] when given), else at the point on the screen.
   */
  fun getPointContext(
    session: ClientAppSession,
    point: RelativePoint,
    position: BePopupPosition? = null,
    from: Component? = null,
  ): BePopupPositionContext? {
    // from, when given, takes the place of the point's own component.
    val component = from ?: point.originalComponent
    if (component is EditorComponentImpl) {
      val editor = component.editor
      // An editor that the client has not opened yields null, never a point on the screen.
      val textControlId = editor.getTextControlId() ?: return null
      // The point is relative to the original component, so it converts straight to a logical
      // position.
      val logicalPosition = editor.xyToLogicalPosition(point.originalPoint)
      return BePopupPositionEditorAnchorContext(
        BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward), textControlId, position)
    }
    val screenPoint = point.screenPoint
    return BePopupPositionPointContext(screenPoint.x, screenPoint.y, position)
  }
}
