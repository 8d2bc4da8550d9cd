// Stand-in for the host IDE platform's IDE frame window.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.IdeFrame
import javax.swing.JFrame

open class IdeFrameImpl : JFrame(), IdeFrame
