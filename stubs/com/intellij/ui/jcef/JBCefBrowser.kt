// Stand-in for the host IDE platform's embedded browser: only its panel.
package com.intellij.ui.jcef

import javax.swing.JPanel

open class JBCefBrowser {
    class MyPanel : JPanel()
}
