package com.jetbrains.rdserver.daemon

/** Sends the markup of a document or an editor to a client. */
fun interface BackendMarkupContributor {
  /** Sends the whole markup again, as after the client lost it. */
  fun recoverMarkupState()
}
