/*
 * Identifies one settings page by id, shown under displayName.
 */
package com.jetbrains.codeWithMe.model

data class ConfigurableInfo(val id: String, val displayName: String)
