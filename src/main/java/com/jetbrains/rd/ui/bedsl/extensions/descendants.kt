/*
 * Walks a control tree lazily and depth first, starting with the control itself. Grids, tree grids
 * and tree grid lines yield their children; shortcut and double-click wrappers yield their single
 * content; any other control is a leaf. A tree grid is entered through its fake root's children,
 * so the fake root itself is never returned.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDoubleClickControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeShortcutControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.platform.util.TreeTraverse

/** This control and every control inside it, depth first. */
fun BeControl.descendants(): Sequence<BeControl> = TreeTraverse.descendantsDfs(this) {
  // A container type missing from this list is treated as a leaf, so its contents are skipped.
  when (it) {
    is BeGrid -> it.children.asSequence()
    is BeShortcutControl -> sequenceOf(it.content)
    is BeDoubleClickControl -> sequenceOf(it.content)
    is BeTreeGrid -> it.fakeRoot.children.asSequence()
    is BeTreeGridLine -> it.children.asSequence()
    else -> emptySequence()
  }
}
