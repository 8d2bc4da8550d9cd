/*
 * Names a group of settings pages and lists its page ids.
 */
package com.jetbrains.codeWithMe.model

data class ConfigurableGroupInfo(val displayName: String, val configurableIds: List<String>)
