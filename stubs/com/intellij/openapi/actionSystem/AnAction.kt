// Stand-in for the host IDE platform's action: its template presentation.
package com.intellij.openapi.actionSystem

open class AnAction {
    val templatePresentation = Presentation()
}
