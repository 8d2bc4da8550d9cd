/*
 * Builds a margin from its four sides, given in the order left, top, right, bottom.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin

object BeMarginsBuilder {
  fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin = BeMargin(left, top, right, bottom)
}
