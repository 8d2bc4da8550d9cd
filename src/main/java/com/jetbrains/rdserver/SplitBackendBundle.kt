package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The back end's messages: the bundle's pattern for a key, formatted with the parameters. */
object SplitBackendBundle {
  private val bundle: ResourceBundle? by lazy {
    try {
      ResourceBundle.getBundle("messages.SplitBackendBundle")
    }
    catch (e: MissingResourceException) {
      null
    }
  }

  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)
}
