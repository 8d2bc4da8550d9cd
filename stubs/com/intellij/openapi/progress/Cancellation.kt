// Stand-in for the host IDE platform's cancellation: nothing is cancelled here.
package com.intellij.openapi.progress

object Cancellation {
    @JvmStatic
    fun withNonCancelableSection(): AutoCloseable = AutoCloseable {}
}
