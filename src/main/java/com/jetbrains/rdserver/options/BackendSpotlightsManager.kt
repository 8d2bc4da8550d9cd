package com.jetbrains.rdserver.options

import com.intellij.openapi.application.EDT
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.swing.JComponent

/** Spotlights the client's search text in the pages of [groups] shown to it. */
class BackendSpotlightsManager(
  project: Project?,
  private val groups: List<ConfigurableGroup>,
  private val session: RemoteSettingsSession,
  lifetime: Lifetime,
  private val scope: CoroutineScope,
) {
  /** Puts the search text on the page's component for its painter while [lifetime] lasts. */
  fun installSpotlightPainter(component: JComponent, configurable: Configurable, lifetime: Lifetime) {
    // Pages outside the shown groups get no painter and no listener.
    if (groups.none { configurable in it.getConfigurables() }) return
    // Every change of the client's search text updates the property until lifetime ends.
    session.searchText.advise(lifetime) { text ->
      scope.launch(Dispatchers.EDT) {
        // An empty search text is stored as null, so the painter sees no spotlight.
        component.putClientProperty(SPOTLIGHT_TEXT, text.ifEmpty { null })
        component.repaint()
      }
    }
    // When lifetime ends, the spotlight is cleared from the component.
    lifetime.onTermination { component.putClientProperty(SPOTLIGHT_TEXT, null) }
  }

  companion object {
    const val SPOTLIGHT_TEXT = "BackendSpotlightsManager.searchText"
  }
}
