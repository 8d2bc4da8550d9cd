/*
 * Collects the application pages and, when a project is given, the pages that the project
 * factories build for it, all keyed by display name. The info list and the single settings group
 * come from that map once, at construction, and getConfigurable looks pages up by the same key.
 */
package com.jetbrains.rdserver.options

import com.intellij.CommonBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo

/** The settings pages of the application and of [project], by id (their display name), in one group. */
class BackendConfigurablesStorage(project: Project?) {
  private val configurables: Map<String, Configurable> =
    (APPLICATION_EP.extensionList + project?.let { p -> PROJECT_EP.extensionList.map { it(p) } }.orEmpty())
      .associateBy { it.displayName }

  /**
   * The id and the shown name are the same string here.
   */
  val configurablesInfos: List<ConfigurableInfo> = configurables.map { (id, configurable) -> ConfigurableInfo(id, configurable.displayName) }

  val groupInfos: List<ConfigurableGroupInfo> = listOf(ConfigurableGroupInfo(CommonBundle.settingsTitle(), configurables.keys.toList()))

  fun getConfigurable(id: String): Configurable? = configurables[id]

  companion object {
    val APPLICATION_EP = ExtensionPointName<Configurable>("com.intellij.applicationConfigurable")
    val PROJECT_EP = ExtensionPointName<(Project) -> Configurable>("com.intellij.projectConfigurable")
  }
}
