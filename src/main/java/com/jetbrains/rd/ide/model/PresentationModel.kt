/*
 * Action presentation built by Presentation.toModel; its text and description may be null.
 */
package com.jetbrains.rd.ide.model

data class PresentationModel(val text: String?, val description: String?, val isEnabled: Boolean, val isVisible: Boolean)
