/*
 * Whether a tree grid scrolls to its selection; NONE is the default.
 */
package com.jetbrains.ide.model.uiautomation

enum class BeScrollSettings { NONE, AUTOSCROLL_TO_SELECTION }
