/*
 * Plain highlight range, the non-hyperlink kind of filter result.
 */
package com.jetbrains.rd.ide.model

data class FilterHighlighterModel(
  val attributesKey: TextAttributesKeyModel,
  val id: Long,
  val properties: HighlighterProperties,
  val startOffset: Int,
  val endOffset: Int,
) : FilterHighlighterModelBase()
