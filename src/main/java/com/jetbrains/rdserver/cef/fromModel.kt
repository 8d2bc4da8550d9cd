/*
 * Wraps a protocol frame model as a CefFrame that exposes the model's identifier and url.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import org.cef.browser.CefFrame

fun RdCefFrame.fromModel(): CefFrame {
  val model = this
  return object : CefFrame {
    override val identifier = model.identifier
    override val url = model.url
  }
}
