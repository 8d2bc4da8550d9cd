package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

/** Console filters run by the back end over the client's console text. */
class FilterProviderModel {
  /**
   * A signal, so a navigation gets no answer, unlike the applyFilter call.
   */
  val navigate = Signal<FilterNavigationContext>()
  val applyFilter = RdCall<ApplyFilterContext, List<FilterHighlighterModelBase>>()
}
