/*
 * Container control over a fixed list of child controls.
 */
package com.jetbrains.ide.model.uiautomation

class BeGrid(val children: List<BeControl>) : BeControl()
