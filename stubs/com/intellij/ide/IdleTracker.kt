// Stand-in for the host IDE platform's idle detection: user activity restarts the idle timer.
package com.intellij.ide

class IdleTracker {
    @Volatile
    private var lastActivity = System.currentTimeMillis()

    fun restartIdleTimer() {
        lastActivity = System.currentTimeMillis()
    }
}
