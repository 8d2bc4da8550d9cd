// Stand-in for the host IDE platform's client sessions: one per client of the application and of
// each project, the local (owner) one among them, found by client id.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import java.util.concurrent.CopyOnWriteArrayList

enum class ClientType { LOCAL, OWNER, CONTROLLER, GUEST }

enum class ClientKind {
    LOCAL, REMOTE, OWNER, CONTROLLER, GUEST, ALL;

    fun matches(type: ClientType): Boolean = when (this) {
        LOCAL -> type == ClientType.LOCAL
        REMOTE -> type != ClientType.LOCAL
        OWNER -> type == ClientType.LOCAL || type == ClientType.OWNER
        CONTROLLER -> type == ClientType.CONTROLLER
        GUEST -> type == ClientType.GUEST
        ALL -> true
    }
}

abstract class ClientSession(val clientId: ClientId, val type: ClientType) : ComponentManager(), Disposable {
    val isLocal: Boolean get() = type == ClientType.LOCAL
    val isRemote: Boolean get() = !isLocal
    val isOwner: Boolean get() = type == ClientType.LOCAL || type == ClientType.OWNER
    val isController: Boolean get() = type == ClientType.CONTROLLER
    val isGuest: Boolean get() = type == ClientType.GUEST
    val isDisposed: Boolean get() = Disposer.isDisposed(this)
    open val name: String get() = clientId.value

    /**
     * Nothing is released here, while the platform's session also disposes the services it
     * created.
     */
    override fun dispose() {}
    override fun toString() = "${javaClass.simpleName}($clientId, $type)"
}

open class ClientAppSession(clientId: ClientId, type: ClientType) : ClientSession(clientId, type) {
    val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()
}

open class ClientProjectSession(val project: Project, val appSession: ClientAppSession) :
    ClientSession(appSession.clientId, appSession.type) {
    override val name: String get() = appSession.name
    override fun injectables(): List<Any> = listOf(project, appSession)
}

class ClientSessionsManager {
    private val appSessions = CopyOnWriteArrayList<ClientAppSession>()

    /** As the host does when a client connects: the session is known until it is disposed. */
    fun registerAppSession(session: ClientAppSession, parentDisposable: Disposable) {
        appSessions.add(session)
        Disposer.register(parentDisposable) { appSessions.remove(session) }
        Disposer.register(parentDisposable, session)
    }

    fun registerProjectSession(session: ClientProjectSession) {
        session.appSession.projectSessions.add(session)
        Disposer.register(session.appSession) { session.appSession.projectSessions.remove(session) }
        Disposer.register(session.appSession, session)
    }

    companion object {
        private val localSession by lazy { ClientAppSession(ClientId.localId, ClientType.LOCAL) }

        @JvmStatic
        fun getInstance(): ClientSessionsManager = application.getService(ClientSessionsManager::class.java)

        private fun all(): List<ClientAppSession> = listOf(localSession) + getInstance().appSessions

        @JvmStatic
        fun getAppSession(clientId: ClientId): ClientAppSession? = all().firstOrNull { it.clientId == clientId }

        @JvmStatic
        fun getAppSessions(kind: ClientKind): List<ClientAppSession> = all().filter { kind.matches(it.type) }

        @JvmStatic
        fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
            getAppSessions(kind).flatMap { it.projectSessions }.filter { it.project == project }

        @JvmStatic
        fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? =
            getProjectSessions(project, ClientKind.ALL).firstOrNull { it.clientId == clientId }
    }
}

object ClientSessionsUtil {
    @JvmStatic
    fun getCurrentSession(application: Application): ClientAppSession =
        ClientSessionsManager.getAppSession(ClientId.current) ?: error("No session for ${ClientId.current}")

    @JvmStatic
    fun getCurrentSession(project: Project): ClientProjectSession? = ClientSessionsManager.getProjectSession(project, ClientId.current)
}
