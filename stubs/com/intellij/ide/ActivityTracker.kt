// Stand-in for the host IDE platform's activity counter, which tells UI updaters that something happened.
package com.intellij.ide

import java.util.concurrent.atomic.AtomicInteger

class ActivityTracker {
    private val count = AtomicInteger()

    fun inc() {
        count.incrementAndGet()
    }

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance(): ActivityTracker = instance
    }
}
