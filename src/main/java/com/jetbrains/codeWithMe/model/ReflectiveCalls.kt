package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/** Registry of methods called by key; it has no entries, so nothing resolves. */
object ReflectiveCalls {
    private val methods = emptyMap<Pair<Long, Long>, Method>()

    /**
     * The map is empty, so this always throws NoSuchMethodException.
     */
    fun resolveMethod(id: Long, key: Long): Method =
        methods[id to key] ?: throw NoSuchMethodException("No method registered for $id")

    /**
     * Copies the arguments into a new array, which is empty when none are passed.
     */
    fun packArguments(vararg args: Any?): Array<Any?> = arrayOf(*args)
}
