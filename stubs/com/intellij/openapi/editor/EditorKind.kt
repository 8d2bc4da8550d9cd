// Stand-in for the host IDE platform's editor kinds.
package com.intellij.openapi.editor

enum class EditorKind { MAIN_EDITOR, CONSOLE, DIFF }
