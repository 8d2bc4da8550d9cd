package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** One settings dialog of a client: its pages, the page models the client opens (by page id), apply and cancel. */
class RemoteSettingsSession(val configurables: List<ConfigurableInfo>, val groups: List<ConfigurableGroupInfo>) {
  val canBeDisposed = Property(false)
  val plannedToDispose = Property(false)
  /**
   * Apply and cancel act on the whole dialog, not on one page.
   */
  val apply = Signal<Unit>()
  val cancel = Signal<Unit>()
  /**
   * Empty until the client opens a page. The keys are ConfigurableInfo ids.
   */
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
  /** The client's search text, spotlighted in the pages. */
  val searchText = Property("")
}
