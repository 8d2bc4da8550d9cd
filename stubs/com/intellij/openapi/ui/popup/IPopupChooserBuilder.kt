// Stand-in for the host IDE platform's popup chooser builder interface.
package com.intellij.openapi.ui.popup

interface IPopupChooserBuilder<T> {
    fun createPopup(): JBPopup
}
