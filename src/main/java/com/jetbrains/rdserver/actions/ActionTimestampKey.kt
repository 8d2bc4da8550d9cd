/*
 * Names one kind of action timestamp and ties it to its model type.
 */
package com.jetbrains.rdserver.actions

class ActionTimestampKey<T : ActionTimestamp<TModel>, TModel : Any>(val name: String)
