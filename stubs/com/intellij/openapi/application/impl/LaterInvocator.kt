// Stand-in for the host IDE platform's modality stack (no modal dialogs are entered here).
package com.intellij.openapi.application.impl

object LaterInvocator {
    @JvmStatic
    fun getCurrentModalEntities(): Array<Any> = emptyArray()
}
