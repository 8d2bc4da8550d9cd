// Stand-in for the host IDE platform's action presentation: each change is told to its property change listeners.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.util.Key
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import kotlin.properties.Delegates.observable

class Presentation {
    private val support = PropertyChangeSupport(this)
    private val clientProperties = HashMap<Key<*>, Any>()

    var text: String? by observable(null) { p, old, new -> support.firePropertyChange(p.name, old, new) }
    var description: String? by observable(null) { p, old, new -> support.firePropertyChange(p.name, old, new) }
    var isEnabled: Boolean by observable(true) { p, old, new -> support.firePropertyChange(p.name, old, new) }
    var isVisible: Boolean by observable(true) { p, old, new -> support.firePropertyChange(p.name, old, new) }

    fun addPropertyChangeListener(listener: PropertyChangeListener) = support.addPropertyChangeListener(listener)
    fun removePropertyChangeListener(listener: PropertyChangeListener) = support.removePropertyChangeListener(listener)

    @Suppress("UNCHECKED_CAST")
    fun <T> getClientProperty(key: Key<T>): T? = clientProperties[key] as T?

    fun <T : Any> putClientProperty(key: Key<T>, value: T?) {
        if (value == null) clientProperties.remove(key) else clientProperties[key] = value
    }
}
