// Stand-in for the host IDE platform's application: its services, message bus and EDT.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.EventQueue
import kotlin.coroutines.CoroutineContext

open class Application : ComponentManager() {
    val messageBus = MessageBus()

    fun invokeLater(runnable: Runnable) = EventQueue.invokeLater(runnable)

    val isDispatchThread: Boolean get() = EventQueue.isDispatchThread()

    override fun toString() = "Application"
}

object ApplicationManager {
    @Volatile
    private var application: Application? = null

    @JvmStatic
    fun getApplication(): Application = application ?: synchronized(this) { application ?: Application().also { application = it } }

    @JvmStatic
    fun setApplication(app: Application) {
        application = app
    }
}

private object EdtDispatcher : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext) = !EventQueue.isDispatchThread()
    override fun dispatch(context: CoroutineContext, block: Runnable) = EventQueue.invokeLater(block)
    override fun toString() = "EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher

/**
 * This only switches to the EDT; the platform also takes the write lock.
 */
suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }

/**
 * This runs the action directly, without the write-intent lock the platform takes.
 */
inline fun <T> writeIntentReadAction(action: () -> T): T = action()
