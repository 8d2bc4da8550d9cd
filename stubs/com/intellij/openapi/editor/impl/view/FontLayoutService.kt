// Stand-in for the host IDE platform's font layout service, replaceable by the host.
package com.intellij.openapi.editor.impl.view

open class FontLayoutService {
    companion object {
        @Volatile
        private var instance: FontLayoutService = FontLayoutService()

        @JvmStatic
        fun getInstance(): FontLayoutService = instance

        @JvmStatic
        fun setInstance(service: FontLayoutService?) {
            instance = service ?: FontLayoutService()
        }
    }
}
