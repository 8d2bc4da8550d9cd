/*
 * Binds an action timestamp to a project id and resolves the project from the current client
 * session each time its data is read.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.Project
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.model.ProjectTimestampModel
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.client.getProjectSession
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.actions.ActionTimestampKey

class ProjectTimestamp(val projectId: RdProjectId) :
  ActionTimestamp<ProjectTimestampModel>(NAME, ProjectTimestampModel(projectId)) {

  override val data: Project?
    get() {
      // When no project session matches this id in the current client session, data is null
      // instead of throwing.
      val session = getProjectSession(ClientSessionsUtil.getCurrentSession(getApplication()), projectId) ?: return null
      return session.project
    }

  companion object {
    /**
     * The key reuses the name of the standard project data key.
     */
    val NAME: ActionTimestampKey<ProjectTimestamp, ProjectTimestampModel> = ActionTimestampKey(CommonDataKeys.PROJECT.name)
  }
}
