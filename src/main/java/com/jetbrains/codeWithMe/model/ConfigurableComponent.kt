/*
 * Holds a page's content, null until set, and observable by listeners.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

class ConfigurableComponent {
  val content = Property<ConfigurableComponentContent?>(null)
}
