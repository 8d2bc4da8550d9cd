/*
 * Gives each ProjectModel one FilterProviderModel, created on first access and reused afterwards.
 */
package com.jetbrains.rd.ide.model

val ProjectModel.filterProviderModel: FilterProviderModel
  get() = getOrCreateExtension(FilterProviderModel::class) { FilterProviderModel() }
