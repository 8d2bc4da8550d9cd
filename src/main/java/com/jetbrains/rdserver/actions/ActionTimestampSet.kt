/*
 * Holds all the timestamps that one action request was made in.
 */
package com.jetbrains.rdserver.actions

class ActionTimestampSet(val timestamps: List<ActionTimestamp<*>>)
