// Stand-in for the host IDE platform's idle detection: there is no idle timer here, so restarting it does nothing.
package com.intellij.ide

class IdleTracker {
    fun restartIdleTimer() {}
}
