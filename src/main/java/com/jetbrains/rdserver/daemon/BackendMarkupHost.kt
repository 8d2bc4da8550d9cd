/*
 * Keeps two registries of markup contributors for one client: one keyed by document together with
 * project, one keyed by editor. Entries go in through addUnique under the lifetime given on
 * registration. Lookups return null when nothing is registered, and getEditorStates skips such
 * documents and editors.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** The markup contributors of a client: one for each document in a project and one for each editor. */
class BackendMarkupHost {
  /**
   * Keyed by the pair, so the same document in two projects has two separate contributors.
   */
  private val documentContributors = ConcurrentHashMap<Pair<Document, Project>, BackendMarkupContributor>()
  private val editorContributors = ConcurrentHashMap<Editor, BackendMarkupContributor>()

  fun register(lifetime: Lifetime, document: Document, project: Project, contributor: BackendMarkupContributor) =
    documentContributors.addUnique(lifetime, document to project, contributor)

  fun register(lifetime: Lifetime, editor: Editor, contributor: BackendMarkupContributor) =
    editorContributors.addUnique(lifetime, editor, contributor)

  fun getContributor(document: Document, project: Project): BackendMarkupContributor? = documentContributors[document to project]

  fun getContributor(editor: Editor): BackendMarkupContributor? = editorContributors[editor]

  companion object {
    /**
     * One instance per client application session, so contributors of different clients never mix.
     */
    fun getInstance(session: ClientAppSession): BackendMarkupHost = session.getService(BackendMarkupHost::class.java)
  }
}
