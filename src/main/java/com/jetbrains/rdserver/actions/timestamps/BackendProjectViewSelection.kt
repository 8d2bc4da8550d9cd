package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession

/** The nodes a client has selected in its project view when it performs an action. */
class BackendProjectViewSelection(private val nodes: List<AbstractTreeNode<*>>) {
  /**
   * Only nodes of the session's own project are returned; the list may be empty.
   */
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> = nodes.filter { it.project == session.project }
}
