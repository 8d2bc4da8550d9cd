package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Signal

/** The actions of the back end, registered on the client. */
class AsyncActionsModel {
  /**
   * Each fire carries a whole list of registrations, not a single one.
   */
  val registerActions = Signal<List<ActionRegistrationModel>>()
}
