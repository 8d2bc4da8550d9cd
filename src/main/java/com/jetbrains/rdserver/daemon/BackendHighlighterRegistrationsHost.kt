package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.HighlighterProperties

object BackendHighlighterRegistrationsHost {
  /**
   * Every highlighter without a registration shares layer 0; only its key differs.
   */
  private const val DEFAULT_LAYER = 0

  /** Properties of a highlighter drawn with [key] that has no registration of its own. */
  fun createDefaultProperties(key: TextAttributesKey) = HighlighterProperties(key.toModel(), DEFAULT_LAYER)
}
