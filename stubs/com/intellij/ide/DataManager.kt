// Stand-in for the host IDE platform's data manager: a component's data comes from the providers
// registered on it or on its parents.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.util.application
import java.awt.Component
import javax.swing.JComponent

class DataManager {
    fun getDataContext(component: Component?): DataContext = object : DataContext {
        override fun getData(dataId: String): Any? = generateSequence(component) { it.parent }
            .mapNotNull { ((it as? JComponent)?.getClientProperty(PROVIDER) as? DataProvider)?.getData(dataId) }
            .firstOrNull()
    }

    companion object {
        private const val PROVIDER = "DataManager.dataProvider"

        @JvmStatic
        fun getInstance(): DataManager = application.getService(DataManager::class.java)

        @JvmStatic
        fun registerDataProvider(component: JComponent, provider: DataProvider) = component.putClientProperty(PROVIDER, provider)

        @JvmStatic
        fun removeDataProvider(component: JComponent) = component.putClientProperty(PROVIDER, null)
    }
}
