/*
 * Creates, names and checks agent endpoints, each identified by a string key.
 */
package com.jetbrains.rdserver.sshAgentProxy

interface SshAgentIpcFactory {
  fun exists(key: String): Boolean
  fun generateKey(): String
  fun create(key: String): SshAgentIpc
}
