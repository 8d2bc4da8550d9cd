package com.jetbrains.rdserver.lifecycle

/** What a joining client says about itself. */
interface SessionSettings {
  fun getUserName(): String
  fun getSessionId(): String
}
