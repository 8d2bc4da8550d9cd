/*
 * A border with a title, a title indent and a margin.
 */
package com.jetbrains.ide.model.uiautomation

data class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin)
