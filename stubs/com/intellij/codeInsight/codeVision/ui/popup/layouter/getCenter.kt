// Stand-in for the host IDE platform's rectangle centre helper.
package com.intellij.codeInsight.codeVision.ui.popup.layouter

import java.awt.Point
import java.awt.Rectangle

fun getCenter(rectangle: Rectangle): Point = Point(rectangle.centerX.toInt(), rectangle.centerY.toInt())
