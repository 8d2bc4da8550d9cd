// Stand-in for the host IDE platform's logger, writing through java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val delegate: java.util.logging.Logger) {
    val isDebugEnabled: Boolean get() = delegate.isLoggable(Level.FINE)
    val isTraceEnabled: Boolean get() = delegate.isLoggable(Level.FINER)

    fun trace(message: String) = delegate.finer(message)
    fun trace(t: Throwable) = delegate.log(Level.FINER, t.message, t)
    fun debug(message: String) = delegate.fine(message)
    fun debug(message: String, t: Throwable?) = delegate.log(Level.FINE, message, t)
    fun info(message: String) = delegate.info(message)
    fun info(message: String, t: Throwable?) = delegate.log(Level.INFO, message, t)
    fun warn(message: String) = delegate.warning(message)
    fun warn(message: String, t: Throwable?) = delegate.log(Level.WARNING, message, t)
    fun warn(t: Throwable) = delegate.log(Level.WARNING, t.message, t)
    fun error(message: String) = delegate.severe(message)
    fun error(message: String, t: Throwable?) = delegate.log(Level.SEVERE, message, t)
    fun error(t: Throwable) = delegate.log(Level.SEVERE, t.message, t)
    fun assertTrue(value: Boolean, message: String): Boolean = value.also { if (!it) error(message) }

    companion object {
        @JvmStatic
        fun getInstance(category: String) = Logger(java.util.logging.Logger.getLogger(category))

        @JvmStatic
        fun getInstance(cl: Class<*>) = getInstance("#" + cl.name)
    }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(lazyMessage: () -> String) {
    if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
    if (isTraceEnabled) trace(lazyMessage())
}

/** The result's value, or null after logging its failure. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
