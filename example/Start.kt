// The start: does the host IDE's part and no more. It creates the stand-in application, registers
// what the host would register, opens one remote client session through SessionLifecycle, prints
// what happened and ends the session.
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.AsyncActionsModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.BackendActionsRegistrationHost
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.diagnostics.BackendDiagnosticsHost
import com.jetbrains.rdserver.lifecycle.SessionLifecycle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Set first, so that every later call in main runs with an application in place.
 */
fun main() = runBlocking {
    ApplicationManager.setApplication(Application())
    // Owns the extension registrations below; disposing it on the last line ends them.
    val pluginDisposable = Disposer.newDisposable()
    AppExtListener.EP_NAME.registerExtension(BackendActionsRegistrationHost.MyModelListener(), pluginDisposable)
    AppExtListener.EP_NAME.registerExtension(BackendDiagnosticsHost.ModelBinder(), pluginDisposable)
    // This template text is what Presentation.toModel shows when a presentation has no text of its
    // own.
    ActionManager.getInstance().registerAction("SaveAll", AnAction().apply { templatePresentation.text = "Save All" })
    // Prints the name and client id of each app session as it is initialized.
    RemoteClientSessionListener.EP.registerExtension(object : RemoteClientSessionListener {
        override suspend fun beforeAppSessionInitialized(lifetime: Lifetime, session: RemoteAppSessionImpl) {
            println("client connected: ${session.name} (${session.clientId.value})")
        }
    }, pluginDisposable)

    val lifecycle = SessionLifecycle(Lifetime.Eternal, ClientId("example-client"), ClientType.GUEST, "Example client")
    val protocol = lifecycle.session.protocol
    // the client's side: it listens for the actions the back end registers
    val actionsReceived = CompletableDeferred<String>()
    // Subscribed before start() so the model's creation is not missed. Only AsyncActionsModel
    // instances are watched, and the deferred keeps just the first list sent. For example, one
    // action with id SaveAll and text Save All gives "SaveAll 'Save All'", and several actions are
    // joined with ", ".
    protocol.extensionCreated.advise(Lifetime.Eternal) { (_, model) ->
        (model as? AsyncActionsModel)?.registerActions?.advise(Lifetime.Eternal) { actions ->
            actionsReceived.complete(actions.joinToString { "${it.id} '${it.presentation.text}'" })
        }
    }
    println("session start: ${lifecycle.start()::class.simpleName}")
    // Only the getter is wanted here; its value is discarded.
    protocol.asyncActionsModel
    // Waits at most 5000 ms; on a timeout withTimeout throws, and the lines after this one do not
    // run.
    println("actions sent to the client: ${withTimeout(5000) { actionsReceived.await() }}")
    lifecycle.end()
    // saving may be null; when it is not, joining waits for it, so the count printed next includes
    // that save.
    lifecycle.saving?.join()
    println("session ended, documents saved: ${FileDocumentManager.getInstance().saveCount}")
    // Disposed last, which removes every registration tied to it.
    Disposer.dispose(pluginDisposable)
}
