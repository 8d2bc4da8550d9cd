/*
 * The console text to filter and which filter kind to apply to it.
 */
package com.jetbrains.rd.ide.model

data class ApplyFilterContext(val text: String, val filterKind: FilterKind)
