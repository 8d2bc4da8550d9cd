/*
 * A JBPopup that the client draws. On show, it builds a list-popup model from its content provider
 * and settings and publishes it in the host's bePopups map under its id. It then binds the
 * client's selection, choose and cancel signals back to the provider. Each show runs under a
 * lifetime nested in the host's. Terminating that lifetime removes the map entry and drops the
 * subscriptions. cancel, dispose and close-on-choose all end in close, which notifies the
 * listeners once.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.util.concurrent.atomic.AtomicInteger

/** A popup shown by the session's client from its settings and content; the client's answers run here. */
class BackendBeAbstractPopup<T>(
    private val settings: BePopupSettings,
    private var contentProvider: BeListPopupContentProvider<*>
) : JBPopup {
    companion object {
        /**
         * Shared by every instance, so ids are unique across sessions as well as threads. The
         * first id is 1.
         */
        private val idCounter = AtomicInteger()

        // While set, popup builders give the host's own popups
        @Volatile
        private var guardState: Any? = null

        fun getGuardState(): Any? = guardState
    }

    private val host = BackendPopupModelHost.getInstance(settings.session)
    private val id = idCounter.incrementAndGet()
    /**
     * Null until the first show. close terminates it but never clears it, so a closed popup cannot
     * be shown again.
     */
    private var lifetimeDefinition: LifetimeDefinition? = null

    fun setPopupContentProvider(provider: BeListPopupContentProvider<*>) {
        contentProvider = provider
    }

    override fun showInFocusCenter() {
        if (lifetimeDefinition != null) return
        val definition = host.defineNestedLifetime()
        lifetimeDefinition = definition
        settings.popupListeners.forEach { it?.beforeShown(LightweightWindowEvent(this)) }

        // The provider is captured here, so a later setPopupContentProvider does not redirect the
        // callbacks of a popup already shown.
        val provider = contentProvider
        val model = provider.toBeModel(settings)
        model.selectedIndex.change.advise(definition.lifetime) { provider.selected(it) }
        model.choose.advise(definition.lifetime) { rows ->
            if (provider.closesOnChoose) close(true)
            provider.choose(rows)
        }
        model.cancel.advise(definition.lifetime) {
            // A missing callback or one returning true closes the popup. Only an explicit false
            // keeps it open.
            if (settings.cancelCallback?.compute() != false) close(false)
        }
        // The cleanup is registered before the model is published, so every entry put in the map
        // is removed when the lifetime ends.
        definition.onTermination { host.uiModel.bePopups.remove(id) }
        host.uiModel.bePopups[id] = model
    }

    override fun cancel() = close(false)

    override fun isVisible(): Boolean = lifetimeDefinition?.isAlive == true

    override fun dispose() = close(false)

    private fun close(isOk: Boolean) {
        val definition = lifetimeDefinition ?: return
        // Guards against a second close, so each listener's onClosed fires only once.
        if (!definition.isAlive) return
        definition.terminate()
        settings.popupListeners.forEach { it?.onClosed(LightweightWindowEvent(this, isOk)) }
    }
}
