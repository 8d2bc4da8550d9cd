// Stand-in for the host IDE platform's event of a lightweight window shown or closed.
package com.intellij.openapi.ui.popup

class LightweightWindowEvent(val window: LightweightWindow, val isOk: Boolean = false)
