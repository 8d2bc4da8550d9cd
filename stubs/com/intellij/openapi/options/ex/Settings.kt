// Stand-in for the host IDE platform's settings dialog data: its groups of pages, found by id.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import org.jetbrains.concurrency.Promise

abstract class Settings(private val groups: List<ConfigurableGroup>) {
    protected abstract fun selectImpl(configurable: Configurable?): Promise<in Any>

    /**
     * The flag is ignored and no page component is built.
     */
    open fun getConfigurableWithInitializedUiComponent(configurableId: String, initializeUiComponentIfNotYet: Boolean): Configurable? =
        find(configurableId)

    /** The page whose display name is [id]. */
    fun find(id: String): Configurable? = groups.flatMap { it.getConfigurables().asList() }.firstOrNull { it.displayName == id }

    companion object {
        @JvmField
        val KEY: DataKey<Settings> = DataKey.create("options.editor")
    }
}
