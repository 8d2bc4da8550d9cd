package com.jetbrains.rdserver.connection

/** What became of a client's request to join. */
enum class ConnectionState { Accepted, UserDeclined, GuestLimitReached, PasswordRequired }
