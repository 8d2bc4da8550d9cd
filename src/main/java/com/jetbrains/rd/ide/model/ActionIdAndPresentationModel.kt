/*
 * Pairs an action id with its presentation, as in group expand responses.
 */
package com.jetbrains.rd.ide.model

data class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)
