/*
 * How a text box marks validation; boxes start with Default.
 */
package com.jetbrains.ide.model.uiautomation

enum class ValidationStyle { Default, InnerBorder }
