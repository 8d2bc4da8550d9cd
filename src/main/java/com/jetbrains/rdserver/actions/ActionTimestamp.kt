package com.jetbrains.rdserver.actions

/** A state the client's action request was made in, sent as [model]; [data] is what it stands for on the back end. */
abstract class ActionTimestamp<TModel : Any>(val key: ActionTimestampKey<*, TModel>, val model: TModel) {
  /**
   * What model stands for on the back end; may be null.
   */
  abstract val data: Any?
}
