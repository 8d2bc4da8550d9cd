// Stand-in for the host IDE platform's editor gutter component.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

abstract class EditorGutterComponentEx : JComponent() {
    abstract val editor: Editor
}
