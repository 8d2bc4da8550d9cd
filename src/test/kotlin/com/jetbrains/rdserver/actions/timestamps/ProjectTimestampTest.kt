/*
 * Checks that ProjectTimestamp finds a project by its id through the project sessions registered
 * for the current client id. A known id gives back the same Project instance, and an unknown id
 * gives null.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ProjectTimestampTest {
  @Test
  fun `the project of the current session is found by its id`() = runBlocking {
    ApplicationManager.setApplication(Application())
    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("c3"), ClientType.GUEST, "guest")
    lifecycle.start()
    val project = Project("demo", "/work/demo")
    ClientSessionsManager.getInstance().registerProjectSession(ClientProjectSession(project, lifecycle.session))

    // The lookup uses the current client id, so it runs under c3, the id of the session that owns
    // the project.
    ClientId.withExplicitClientId(ClientId("c3")) {
      assertSame(project, ProjectTimestamp(project.rdProjectId).data)
      assertNull(ProjectTimestamp(RdProjectId("unknown")).data)
    }
    // The test has no teardown, so it ends the session itself.
    lifecycle.end()
  }
}
