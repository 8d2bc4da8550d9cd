package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/** Methods that callers reach by key instead of by name. This build registers none, so every lookup fails. */
object MethodRegistry {
  private val methods = emptyMap<Pair<Long, Long>, Method>()

  /**
   * The map is empty, so this throws NoSuchMethodException for every id and key.
   */
  fun resolve(id: Long, key: Long): Method = methods[id to key] ?: throw NoSuchMethodException("No method registered as $id")

  fun noArguments(): Array<Any?> = emptyArray()
}
