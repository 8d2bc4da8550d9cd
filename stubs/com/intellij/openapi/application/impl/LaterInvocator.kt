// Stand-in for the host IDE platform's modality stack: modal entities entered and not yet left.
package com.intellij.openapi.application.impl

object LaterInvocator {
    private val modalEntities = ArrayList<Any>()

    @JvmStatic
    fun getCurrentModalEntities(): Array<Any> = synchronized(modalEntities) { modalEntities.toTypedArray() }
}
