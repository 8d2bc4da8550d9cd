package com.jetbrains.rdserver.lifecycle

import com.jetbrains.rd.platform.codeWithMe.connection.Wire
import com.jetbrains.rdserver.connection.ClientJoin
import com.jetbrains.rdserver.connection.ConnectionState
import java.util.concurrent.CompletableFuture

/** Admits joining clients. */
interface ClientManager {
  /** Completes [state] once it is known whether [userName] may join, asking the host's user when the settings require it. */
  fun askForConfirmationIfNeeded(userName: String, settings: SessionSettings, wire: Wire, state: CompletableFuture<ConnectionState>)

  /** Forgets a join whose lifetime has ended. */
  fun release(join: ClientJoin)
}
