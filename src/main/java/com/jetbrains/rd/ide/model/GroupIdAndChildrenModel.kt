/*
 * A group id together with its child action registrations.
 */
package com.jetbrains.rd.ide.model

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionRegistrationModel>)
