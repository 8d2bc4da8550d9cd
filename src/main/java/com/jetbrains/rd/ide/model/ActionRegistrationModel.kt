/*
 * An action sent to the client: its id, a group flag and its presentation.
 */
package com.jetbrains.rd.ide.model

data class ActionRegistrationModel(val id: String, val isGroup: Boolean, val presentation: PresentationModel)
