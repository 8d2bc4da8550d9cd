/*
 * Looks up this id's synchronizer in the session's document host, or returns null.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.RdDocumentId

fun RdDocumentId.toSynchronizerOrNull(session: ClientAppSession): BackendDocumentSynchronizer? =
  BackendDocumentHost.getInstance(session).getSynchronizer(this)
