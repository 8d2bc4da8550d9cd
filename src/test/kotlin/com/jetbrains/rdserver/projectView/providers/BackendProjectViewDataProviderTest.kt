/*
 * Tests the project view's data provider on the backend. dataFor builds a snapshot holding only a
 * project session of the given client type and a node selection. It runs the provider's
 * dataSnapshot into a recording Sink and returns that sink, so tests can read keys back. Selected
 * files must become the file array, the single file and the PSI element. Edit providers must go to
 * a controller but not to a guest. A module node must give the module context, and a module group
 * node must give the group array.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendProjectViewDataProviderTest {
  /**
   * A minimal PsiFile over a given virtual file: it is its own containing file, it has no
   * directory, and delete does nothing.
   */
  private class File(override val virtualFile: VirtualFile, override val project: Project) : PsiFile {
    override val containingFile get() = this
    override val containingDirectory: PsiDirectory? = null
    override fun delete() {}
  }

  /** What the host's data context reads back from the sink: the first value given for a key. */
  private class Sink : DataSink {
    /**
     * Values are kept as thunks, so lazy entries are computed only when a test reads them.
     */
    val data = HashMap<DataKey<*>, () -> Any?>()
    /**
     * With putIfAbsent, a later value for a key already set is dropped, even if the first value
     * was null.
     */
    override fun <T : Any> set(key: DataKey<T>, data: T?) { this.data.putIfAbsent(key) { data } }
    override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) { this.data.putIfAbsent(key, data) }
    /**
     * A key that was never set reads as null, the same as a key set to null, so assertNull cannot
     * tell the two apart.
     */
    operator fun get(key: DataKey<*>): Any? = data[key]?.invoke()
  }

  /**
   * The client id is built from the type, so sessions of different types get different ids.
   */
  private fun dataFor(type: ClientType, selection: BackendProjectViewSelection, project: Project): Sink {
    val session = ClientProjectSession(project, ClientAppSession(ClientId("c-$type"), type))
    val snapshot = object : DataSnapshot {
      @Suppress("UNCHECKED_CAST")
      override fun <T : Any> get(key: DataKey<T>): T? =
        mapOf(BackendDataKeys.PROJECT_SESSION to session, BackendDataKeys.PROJECT_VIEW_SELECTION to selection)[key] as T?
    }
    // The fresh sink is both the provider's target and the result, so callers read exactly what
    // the provider wrote.
    return Sink().also { BackendProjectViewDataProvider().dataSnapshot(it, snapshot) }
  }

  @Test
  fun `selected files are given to the action, and the edit providers only to a client that may write`() {
    val project = Project("p")
    // Two distinct anonymous virtual files, so the array comparison below also checks order.
    val files = listOf(File(object : VirtualFile() {}, project), File(object : VirtualFile() {}, project))
    val selection = BackendProjectViewSelection(files.map { object : ProjectViewNode<PsiFile>(project, it) {} })

    val writer = dataFor(ClientType.CONTROLLER, selection, project)
    // The array keeps selection order, while VIRTUAL_FILE and PSI_ELEMENT take the first selected
    // node, files[0].
    assertArrayEquals(files.map { it.virtualFile }.toTypedArray(), writer[PlatformDataKeys.VIRTUAL_FILE_ARRAY] as Array<*>)
    assertEquals(files[0].virtualFile, writer[CommonDataKeys.VIRTUAL_FILE])
    assertEquals(files[0], writer[LangDataKeys.PSI_ELEMENT])
    // A CONTROLLER may write, so its copy provider must be present.
    assertNotNull(writer[PlatformDataKeys.COPY_PROVIDER])

    val reader = dataFor(ClientType.GUEST, selection, project)
    // A GUEST must get none of the four edit providers; the key's name labels whichever assertion
    // fails.
    for (key in listOf(PlatformDataKeys.COPY_PROVIDER, PlatformDataKeys.CUT_PROVIDER, PlatformDataKeys.PASTE_PROVIDER, PlatformDataKeys.DELETE_ELEMENT_PROVIDER))
      assertNull(reader[key], key.name)
  }

  @Test
  fun `a selected module is the module context, and selected module groups are given as they are`() {
    val project = Project("p")
    val module = object : Module {}
    val moduleData = dataFor(ClientType.CONTROLLER, BackendProjectViewSelection(listOf(object : ProjectViewNode<Module>(project, module) {})), project)
    // A node whose value is the module itself yields that module as MODULE_CONTEXT.
    assertEquals(module, moduleData[LangDataKeys.MODULE_CONTEXT])

    val group = ModuleGroup(listOf("group"))
    val groupData = dataFor(ClientType.CONTROLLER, BackendProjectViewSelection(listOf(object : ProjectViewNode<ModuleGroup>(project, group) {})), project)
    // ModuleGroup defines no equals, so this checks that the very same instance is given back, not
    // one rebuilt from its path.
    assertArrayEquals(arrayOf(group), groupData[ModuleGroup.ARRAY_DATA_KEY] as Array<*>)
  }
}
