// Stand-in for the host IDE platform's non-blocking read action: runs on an executor unless expired,
// then hands its result to the EDT.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import java.util.concurrent.Callable
import java.util.concurrent.Executor

class NonBlockingReadAction<T>(private val task: Callable<T>) {
    private var expired: () -> Boolean = { false }
    private var finish: ((T) -> Unit)? = null

    fun expireWhen(condition: () -> Boolean) = apply { expired = condition }

    /** The stand-in has no PSI to commit. */
    fun withDocumentsCommitted(project: Project) = this

    fun finishOnUiThread(modality: ModalityState, consumer: (T) -> Unit) = apply { finish = consumer }

    fun submit(executor: Executor) = executor.execute {
        if (expired()) return@execute
        // Runs without a read lock, unlike the platform.
        val result = task.call()
        val onUi = finish ?: return@execute
        ApplicationManager.getApplication().invokeLater { if (!expired()) onUi(result) }
    }
}
