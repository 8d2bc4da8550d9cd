// Stand-in for the host IDE platform's popup.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable

interface JBPopup : LightweightWindow, Disposable {
    fun showInFocusCenter()
    fun cancel()
    fun isVisible(): Boolean
}
