package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult

/** The SSH agent on the client's side, reached through the protocol. */
interface SshAgentConnection {
  /** The agent's identities as (public key blob, comment). */
  fun requestIdentities(arg: RequestIdentitiesArg): List<Pair<ByteArray, ByteArray>>

  /**
   * The agent on the client's side signs; the answer arrives as SignRequestResult.
   */
  fun sign(arg: SignRequestArg): SignRequestResult
}
