// Stand-in for the host IDE platform's registry of internal options, read from system properties.
package com.intellij.openapi.util.registry

object Registry {
    /**
     * An unset property gives false; the platform throws for an unknown key.
     */
    @JvmStatic
    fun `is`(key: String): Boolean = System.getProperty(key).toBoolean()
}
