// Stand-in for the host IDE platform's collection utilities.
package com.intellij.util.containers

import java.util.Collections
import java.util.WeakHashMap

object ContainerUtil {
    @JvmStatic
    fun <T> createWeakSet(): MutableSet<T> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
}
