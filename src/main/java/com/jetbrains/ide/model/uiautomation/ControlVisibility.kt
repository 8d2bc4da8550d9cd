/*
 * Whether a control is shown; controls start out Visible.
 */
package com.jetbrains.ide.model.uiautomation

enum class ControlVisibility { Visible, Hidden }
