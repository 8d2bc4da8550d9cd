// Stand-in for the host IDE platform's group of modules in the project view.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey

class ModuleGroup(val groupPath: List<String>) {
    companion object {
        @JvmField val ARRAY_DATA_KEY = DataKey.create<Array<out ModuleGroup>>("moduleGroup.array.key")
    }
}
