// Stand-in for the host IDE platform's composite console filter: the items of all its filters together.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class CompositeFilter(project: Project, private val filters: List<Filter>) : Filter {
    override fun applyFilter(line: String, entireLength: Int): Filter.Result? =
        filters.flatMap { it.applyFilter(line, entireLength)?.resultItems.orEmpty() }.takeIf { it.isNotEmpty() }?.let(Filter::Result)

    /** The stand-in has no heavy (background) filters. */
    fun shouldRunHeavy(): Boolean = false

    fun applyHeavyFilter(document: Document, startOffset: Int, startLineNumber: Int, consumer: (Filter.Result) -> Unit) {}
}
