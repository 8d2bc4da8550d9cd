// Stand-in for the host IDE platform's language console: a console view with an input editor.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorImpl

open class LanguageConsoleImpl : ConsoleViewImpl() {
    val consoleEditor = EditorImpl(EditorKind.CONSOLE)
}
