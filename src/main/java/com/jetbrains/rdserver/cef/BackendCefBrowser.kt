package com.jetbrains.rdserver.cef

/** The browser of a remote client as the back end sees it. */
class BackendCefBrowser {
  /**
   * controlFlag always returns null here, so routing is never held back.
   */
  companion object {
    /** Non-null while query routing is held back; BackendCefMessageRouter then takes no handlers and answers no queries. */
    fun controlFlag(): Any? = null
  }
}
