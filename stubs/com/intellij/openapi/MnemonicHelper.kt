// Stand-in for the host IDE platform's mnemonic helper (no mnemonics are registered here).
package com.intellij.openapi

import java.awt.Component

object MnemonicHelper {
    @JvmStatic
    fun init(component: Component) = Unit
}
