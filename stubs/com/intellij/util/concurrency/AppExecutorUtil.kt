// Stand-in for the host IDE platform's shared background executor.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
    private val executor: ExecutorService by lazy {
        Executors.newCachedThreadPool { runnable -> Thread(runnable, "ApplicationImpl pooled thread").apply { isDaemon = true } }
    }

    @JvmStatic
    fun getAppExecutorService(): ExecutorService = executor
}
