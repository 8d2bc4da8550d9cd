// Stand-in for the host IDE platform's delete handler of an action.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext

interface DeleteProvider {
    fun canDeleteElement(dataContext: DataContext): Boolean

    fun deleteElement(dataContext: DataContext)
}
