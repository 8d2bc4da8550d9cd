/*
 * Hyperlink kind of filter result; the navigate signal sends one back inside
 * FilterNavigationContext.
 */
package com.jetbrains.rd.ide.model

data class FilterHyperlinkModel(
  val includeInOccurenceNavigation: Boolean,
  val attributesKey: TextAttributesKeyModel,
  val id: Long,
  val properties: HighlighterProperties,
  val startOffset: Int,
  val endOffset: Int,
) : FilterHighlighterModelBase()
