/*
 * Publishes the data context for a remote client's project view selection. Given a snapshot that
 * carries a client project session and a selection, it fills the data sink with an IDE view,
 * clipboard and delete providers, and lazily computed navigatables, files, PSI elements, a paste
 * target and module information. Each lazy entry asks the selection for its nodes again through
 * the companion helpers. Those helpers keep only ProjectViewNode entries and return null instead
 * of an empty list. Clipboard and delete providers are set only when the client has file write
 * access; otherwise those keys receive null.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {
  companion object {
    /**
     * Returns null when no selected node is a ProjectViewNode, so callers chaining with ?. yield
     * null rather than empty arrays.
     */
    private fun dataSnapshotNodes(selection: BackendProjectViewSelection, session: ClientProjectSession): List<ProjectViewNode<*>>? =
      selection.getNodes(session).mapNotNull { it as? ProjectViewNode<*> }.takeIf { it.isNotEmpty() }

    /**
     * Maps each node to a file-system PSI item through findPsiFileSystemItem and drops nodes that
     * have none; if every node is dropped the result is null. It is declared as an extension on
     * the provider so it can call the private findPsiFileSystemItem.
     */
    private fun BackendProjectViewDataProvider.dataSnapshotPsiItems(selection: BackendProjectViewSelection, session: ClientProjectSession): List<PsiFileSystemItem>? =
      dataSnapshotNodes(selection, session)?.mapNotNull { findPsiFileSystemItem(it) }?.takeIf { it.isNotEmpty() }

    /**
     * Unlike the other helpers this never returns null: with no nodes it passes an empty array to
     * moduleContexts, and nodes whose value is null are skipped.
     */
    private fun dataSnapshotModuleContexts(session: ClientProjectSession, selection: BackendProjectViewSelection): Array<Module> =
      (dataSnapshotNodes(selection, session)?.mapNotNull { it.value } ?: emptyList())
        .toTypedArray()
        .let { moduleContexts(session.project, it).toTypedArray() }
  }

  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    // Without a session or a selection, nothing at all is put into the sink.
    val clientProjectSession: ClientProjectSession = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
    val projectViewSelection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return

    val project = clientProjectSession.project

    // The JPanel is only a placeholder component; selected elements come from the client's
    // selection, not from Swing focus, so cut, copy and paste act on what the client selected.
    val copyPasteDelegator = object : CopyPasteDelegator(project, JPanel()) {
      override fun getSelectedElements(dataContext: DataContext): Array<PsiFileSystemItem> =
        dataSnapshotPsiItems(projectViewSelection, clientProjectSession)?.toTypedArray() ?: arrayOf()
    }

    sink[LangDataKeys.IDE_VIEW] = BackendIdeView { dataSnapshotPsiItems(projectViewSelection, clientProjectSession) }
    // The write-access check runs once, while dataSnapshot executes, not each time the provider is
    // later used.
    sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(clientProjectSession) { copyPasteDelegator.copyProvider }
    sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(clientProjectSession) { copyPasteDelegator.cutProvider }
    sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(clientProjectSession) { copyPasteDelegator.pasteProvider }
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(clientProjectSession) { BackendProjectViewDeleteElementProvider }

    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
      dataSnapshotNodes(projectViewSelection, clientProjectSession)?.toTypedArray()
    }
    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) {
      dataSnapshotPsiItems(projectViewSelection, clientProjectSession)?.map { it.virtualFile }?.toTypedArray()
    }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
      dataSnapshotPsiItems(projectViewSelection, clientProjectSession)?.firstOrNull()?.virtualFile
    }

    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
      dataSnapshotNodes(projectViewSelection, clientProjectSession)?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
    }
    sink.lazy(LangDataKeys.PSI_ELEMENT) {
      dataSnapshotNodes(projectViewSelection, clientProjectSession)?.firstNotNullOfOrNull { it.value as? PsiElement }
    }

    // A selected directory takes precedence; otherwise the directory containing the first selected
    // file is used, so selecting only a.txt inside src makes src the paste target.
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      dataSnapshotPsiItems(projectViewSelection, clientProjectSession)?.filterIsInstance<PsiDirectory>()?.firstOrNull()
      ?: dataSnapshotPsiItems(projectViewSelection, clientProjectSession)?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
    }
    // Items with no module are dropped, and a module is returned only if all remaining items share
    // it; two different modules, or none, give null.
    sink.lazy(PlatformCoreDataKeys.MODULE) {
      dataSnapshotPsiItems(projectViewSelection, clientProjectSession)?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }?.distinct()?.singleOrNull()
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT) {
      // Only a selection of exactly one node has a module context; several nodes give null.
      val nodes = dataSnapshotNodes(projectViewSelection, clientProjectSession) ?: return@lazy null
      moduleContext(clientProjectSession.project, (nodes.singleOrNull() ?: return@lazy null).value)
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      dataSnapshotModuleContexts(clientProjectSession, projectViewSelection)
    }
    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      dataSnapshotNodes(projectViewSelection, clientProjectSession)?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray()
    }
  }

  /**
   * Returns null without invoking the getter when the client lacks file write access.
   */
  private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T?): T? {
    if (!ClientPermissionManager.getInstance(session).hasFileWriteAccess()) return null
    return getter()
  }

  /**
   * Resolution order: the node value if it is already a file-system item; otherwise, for a PSI
   * element value, its containing file; otherwise, for a ProjectViewNode without a PSI value, the
   * item found for its virtual file.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    val item = node.value as? PsiFileSystemItem
    if (item != null) return item

    val element = node.value as? PsiElement
    if (element == null) {
      val projectViewNode = (node as? ProjectViewNode<*>) ?: return null
      val virtualFile = projectViewNode.virtualFile ?: return null
      return PsiUtilCore.findFileSystemItem(projectViewNode.project, virtualFile)
    }
    return element.containingFile
  }}
