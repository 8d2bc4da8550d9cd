// Stand-in for the host IDE platform's alarm: runs requests after a delay until it is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

open class Alarm(parentDisposable: Disposable) : Disposable {
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }

    @Volatile
    var isDisposed: Boolean = false
        private set

    init {
        Disposer.register(parentDisposable, this)
    }

    /**
     * Ignores the modality state; the platform's Alarm runs such requests on the event dispatch
     * thread instead.
     */
    fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState?) {
        if (!isDisposed) executor.schedule(request, delayMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun dispose() {
        isDisposed = true
        executor.shutdownNow()
    }
}
