// Stand-in for the reactive protocol library's collection helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Puts the key while the lifetime lasts; a key that is already there is an error. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
    require(!containsKey(key)) { "Key $key is already present" }
    if (lifetime.onTerminationIfAlive { remove(key) }) put(key, value)
}
