// Stand-in for the host IDE platform's shortcut set.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

interface ShortcutSet {
    val keyStrokes: List<KeyStroke>
}
