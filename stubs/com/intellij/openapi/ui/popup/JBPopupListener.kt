// Stand-in for the host IDE platform's popup listener.
package com.intellij.openapi.ui.popup

interface JBPopupListener {
    fun beforeShown(event: LightweightWindowEvent) {}
    fun onClosed(event: LightweightWindowEvent) {}
}
