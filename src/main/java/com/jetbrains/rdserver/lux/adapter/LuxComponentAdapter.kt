package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Container
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.AWTEventListener
import java.awt.event.PaintEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * The lux side of [window]: registered with [LuxHostService] while [lifetime] lasts; once bound to the
 * controller's connection its painting goes to that client, and parts that the client can show as its
 * own controls are bound by the [LuxBackendLocalBinder]s.
 */
abstract class LuxComponentAdapter(val window: Window, val lifetime: Lifetime) {
    /**
     * This is disposed when lifetime ends.
     */
    val disposable: Disposable = lifetime.createNestedDisposable()
    /**
     * Registration happens when the adapter is built, before any binding, so an adapter that is
     * never bound still has an id.
     */
    val luxId: Int = LuxHostService.getInstance().register(lifetime, this)

    var session: ClientAppSession? = null
        private set
    val isBound: Boolean get() = session != null

    val localControls = ArrayList<LuxBackendLocalBinder.BindingInfo>()

    @Volatile
    private var drawOperations = 0
    private var flushAlarm: LuxFlushAwareAlarm? = null

    /** Paint operations of the window since the last [flush]. */
    fun drawOperationsCollected(): Int = drawOperations

    /**
     * This resets the count that drawOperationsCollected reports.
     */
    fun flush() {
        drawOperations = 0
        flushAlarm?.notifyFlush()
    }

    fun bindTo(connection: LuxHostConnection) {
        // Binding happens once only; later connections are ignored, and the first session stays.
        if (isBound) return
        session = connection.session
        val paintListener = AWTEventListener { e ->
            val source = (e as PaintEvent).component
            // Counts paint events of the window itself or of any component inside it.
            if (source === window || SwingUtilities.getWindowAncestor(source) === window) drawOperations++
        }
        Toolkit.getDefaultToolkit().addAWTEventListener(paintListener, AWTEvent.PAINT_EVENT_MASK)
        // The listener is global to the toolkit, so it must be removed with the lifetime or it
        // keeps counting for a closed window.
        lifetime.onTermination { Toolkit.getDefaultToolkit().removeAWTEventListener(paintListener) }
        flushAlarm = LuxFlushAwareAlarm(this)
        bindLocalControls(window)
    }

    /** The client dropped these images; repaint so that they are sent again. */
    fun imagesRemoved(items: List<Int>) {
        // An empty list causes no repaint.
        if (items.isNotEmpty()) window.repaint()
    }

    /**
     * Depth first: the first binder that answers ACCEPT_SKIP_SUBTREE binds the component, and its
     * children are not visited even when bind gives null.
     */
    private fun bindLocalControls(component: Component) {
        if (component is JComponent) {
            for (binder in LuxBackendLocalBinder.EP_NAME.extensionList) {
                if (binder.accept(component, this) == LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE) {
                    binder.bind(lifetime, component, this)?.let { localControls.add(it) }
                    return
                }
            }
        }
        (component as? Container)?.components?.forEach(::bindLocalControls)
    }
}
