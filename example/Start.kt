// The start: does the host IDE's part and no more. It creates the stand-in application, registers
// what the host would register, opens one remote client session through SessionLifecycle, prints
// what happened and ends the session.
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetup
import com.jetbrains.rd.platform.codeWithMe.session.remote.setup.SessionSetupResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    val application = Application()
    ApplicationManager.setApplication(application)
    val pluginDisposable = Disposer.newDisposable()
    RemoteClientSessionListener.EP.registerExtension(object : RemoteClientSessionListener {
        override suspend fun beforeAppSessionInitialized(lifetime: Lifetime, session: RemoteAppSessionImpl) {
            println("client connected: ${session.name} (${session.clientId.value})")
        }
    }, pluginDisposable)
    SessionSetup.EP.registerExtension(object : SessionSetup {
        override suspend fun start(definition: LifetimeDefinition): SessionSetupResult {
            println("session set up")
            return SessionSetupResult.Success
        }
    }, pluginDisposable)

    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("example-client"), ClientType.GUEST, "Example client")
    println("session start: ${lifecycle.start()::class.simpleName}")
    lifecycle.end()
    lifecycle.saving?.join()
    println("session ended, documents saved: ${FileDocumentManager.getInstance().saveCount}")
    Disposer.dispose(pluginDisposable)
}
