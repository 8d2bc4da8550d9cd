package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon
import javax.swing.ImageIcon

/** The icon's id for the client: an image icon's description (its path), else the icon's class. */
fun Icon.toModel(): IconModel = IconModel((this as? ImageIcon)?.description ?: javaClass.name)
