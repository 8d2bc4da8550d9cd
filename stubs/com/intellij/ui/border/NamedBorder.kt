// Stand-in for the host IDE platform's border with a name.
package com.intellij.ui.border

import javax.swing.border.Border

class NamedBorder(val name: String, private val delegate: Border) : Border by delegate
