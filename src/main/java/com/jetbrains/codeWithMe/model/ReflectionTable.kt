package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

/** Methods called by id; this table has no entries. */
object ReflectionTable {
  fun arguments(): Array<Any?> = emptyArray()

  /**
   * Always throws NoSuchMethodException, naming both the id and the key.
   */
  fun method(id: Long, key: Long): Method = throw NoSuchMethodException("No method is registered for $id ($key)")
}
