/*
 * Sends a client the models of the back end's actions and watches their template presentations
 * afterwards. sendActionRegistry resolves every listed id to an action, keeps those the converter
 * can model, attaches an ActionChangeListener to each kept action's template presentation and then
 * hands the models to RegisterActionsBlock. MyModelListener starts this from a coroutine once the
 * client's AsyncActionsModel extension has been created.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.AsyncActionsModel
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.launch

/** Registers the back end's actions on the client of [session] and sends each later change of their presentations. */
class BackendActionsRegistrationHost(private val session: ClientAppSession) {
  val converter = BackendActionConverter()

  suspend fun sendActionRegistry(model: AsyncActionsModel) {
    val actionManager = application.serviceAsync<ActionManager>()
    val options = BackendActionConverter.Options(session)
    // Ids with no action and actions with no model are dropped; each kept action stays paired with
    // its model, so the listener loop and the registration work from one list.
    val actions = actionManager.getActionIdList("").mapNotNull { actionManager.getAction(it) }
      .mapNotNull { action -> converter.createModel(action, options)?.let { action to it } }
    for ((action, _) in actions) {
      val listener = ActionChangeListener(this, action, options, model)
      val presentation = action.templatePresentation
      presentation.addPropertyChangeListener(listener)
      // The listener is removed when the session is disposed, so it stays on the presentation only
      // as long as its client's session.
      Disposer.register(session) { presentation.removePropertyChangeListener(listener) }
    }
    RegisterActionsBlock(model, actions.map { it.second })()
  }

  class MyModelListener : AppExtListener<Protocol, AsyncActionsModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, parent: Protocol, model: AsyncActionsModel) {
      val host = session.getService(BackendActionsRegistrationHost::class.java)
      lifetime.coroutineScope.launch { ExtensionCreatedRegistration(host, model)() }
    }
  }
}
