/*
 * A group expansion answers with presentations by id, and with children and inline actions per
 * group.
 */
package com.jetbrains.rd.ide.model

data class AsyncActionGroupExpandResponse(
  val presentations: List<ActionIdAndPresentationModel>,
  val children: List<GroupIdAndChildrenModel>,
  val inlineActions: List<GroupIdAndChildrenModel>,
)
