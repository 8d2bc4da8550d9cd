package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.PresentationModel

/** The presentation as the client shows it; without a text of its own it shows the action's template text. */
fun Presentation.toModel(action: AnAction): PresentationModel =
  PresentationModel(text ?: action.templatePresentation.text, description, isEnabled, isVisible)
