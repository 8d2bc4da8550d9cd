/*
 * Width and height, used for a control's min, max and preferred sizes.
 */
package com.jetbrains.ide.model.uiautomation

data class BeSize(val width: Int, val height: Int)
