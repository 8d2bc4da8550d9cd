package com.jetbrains.rd.platform.codeWithMe.lux

import java.util.concurrent.CopyOnWriteArrayList

/** Images sent to a lux client, by id; listeners hear which ids were dropped. */
abstract class LuxImageCache {
    /**
     * Copy-on-write, so listeners can be added while others are being notified.
     */
    private val removedListeners = CopyOnWriteArrayList<(List<Int>) -> Unit>()

    fun onItemsRemoved(listener: (List<Int>) -> Unit) {
        removedListeners.add(listener)
    }

    class Backend : LuxImageCache()
}
