// Stand-in for the host IDE platform's scaled insets.
package com.intellij.util.ui

import java.awt.Insets

open class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right)
