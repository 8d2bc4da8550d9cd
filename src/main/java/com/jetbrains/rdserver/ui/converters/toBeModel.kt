/*
 * Turns a Swing component tree into the control model a client shows. A registered RdConverter
 * whose declared component type accepts the component is used as is. Otherwise labels, text
 * components and lists map to fixed controls, and any other component becomes a vertical grid with
 * one row per JComponent child, converted recursively with the same options and lifetime.
 * Visibility, enabled state and tooltip are copied only onto controls built by this fallback path.
 * For lists, a line the client selects sets the list's selected index for as long as the lifetime
 * lives.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.text.JTextComponent

/** The control a client shows for [component]: by the registered converter for its type, else by its kind. */
fun toBeModel(component: JComponent, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  // Converters are tried in extension-list order and the first match wins. A converter whose type
  // argument does not resolve to a class gets null from componentType, so it never matches.
  RdConverter.EP_NAME.extensionList.firstOrNull { componentType(it.javaClass)?.isInstance(component) == true }?.let {
    @Suppress("UNCHECKED_CAST")
    return (it as RdConverter<JComponent>).convert(component, trackOptions, lifetime)
  }
  // The converter path has already returned, so everything below, including the visibility,
  // enabled and tooltip copying, applies only to these built-in cases.
  val control = when (component) {
    is JLabel -> label(component.text ?: "")
    is JTextComponent -> BeTextBox().apply { text.set(component.text) }
    is JList<*> -> BeTreeGrid().apply {
      for (i in 0 until component.model.size) {
        val line = BeTreeGridLine(component.model.getElementAt(i).toString())
        line.isSelected.set(component.isSelectedIndex(i))
        // Only a change to true is written back. Deselecting a line on the client leaves the list
        // unchanged. The subscription ends with the lifetime.
        line.isSelected.change.advise(lifetime) { selected -> if (selected) component.selectedIndex = i }
        fakeRoot.children.add(line)
      }
    }
    else -> verticalGrid {
      // Children that are plain AWT components, not JComponents, are skipped and get no row.
      for (child in component.components) if (child is JComponent) row { toBeModel(child, trackOptions, lifetime) }
    }
  }
  control.visible.set(if (component.isVisible) ControlVisibility.Visible else ControlVisibility.Hidden)
  control.enabled.set(component.isEnabled)
  control.tooltip.set(component.toolTipText)
  return control
}

/**
 * Without the JvmName both functions would compile to the same static method signature
 * (JComponent, TrackOptions, Lifetime) in this file's class, and the two would clash.
 */
@JvmName("convertToBeModel")
fun JComponent.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl = toBeModel(this, trackOptions, lifetime)

/**
 * Walks up from the converter class to the first class that directly declares RdConverter<X>, and
 * returns X's raw class. For example, a class implementing RdConverter<JList<String>> gives JList.
 * A type-variable argument is not a Class, so it gives null. Only interfaces declared directly by
 * each class are checked.
 */
private fun componentType(cl: Class<*>): Class<*>? {
  val type = cl.genericInterfaces.filterIsInstance<ParameterizedType>().firstOrNull { it.rawType == RdConverter::class.java }
             ?: return cl.superclass?.let(::componentType)
  val arg = type.actualTypeArguments[0]
  return ((arg as? ParameterizedType)?.rawType ?: arg) as? Class<*>
}
