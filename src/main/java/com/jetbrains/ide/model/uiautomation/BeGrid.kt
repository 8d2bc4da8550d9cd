package com.jetbrains.ide.model.uiautomation

/** Controls in rows. */
class BeGrid(val children: List<BeControl>) : BeControl()
