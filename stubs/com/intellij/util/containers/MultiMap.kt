// Stand-in for the host IDE platform's map of keys to collections of values.
package com.intellij.util.containers

class MultiMap<K, V> {
    private val map = LinkedHashMap<K, MutableList<V>>()

    /** A copy of the values of [key]. */
    fun get(key: K): Collection<V> = map[key]?.toList() ?: emptyList()

    fun putValue(key: K, value: V) {
        map.getOrPut(key) { ArrayList() }.add(value)
    }

    fun remove(key: K, value: V): Boolean {
        val values = map[key] ?: return false
        return values.remove(value).also { if (values.isEmpty()) map.remove(key) }
    }

    /** A copy of the entries. */
    fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.mapValuesTo(LinkedHashMap()) { it.value.toList() }.entries
}
