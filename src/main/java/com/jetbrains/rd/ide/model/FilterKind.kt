/*
 * Which filters a request uses: console ones, stack trace ones, or all.
 */
package com.jetbrains.rd.ide.model

enum class FilterKind { Console, StackTrace, All }
