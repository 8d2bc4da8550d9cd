// Stand-in for the embedded browser's router of JavaScript queries to handlers.
package org.cef.browser

import org.cef.handler.CefMessageRouterHandler

abstract class CefMessageRouter(val messageRouterConfig: CefMessageRouterConfig?) {
    abstract fun dispose()
    abstract fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean
    abstract fun removeHandler(handler: CefMessageRouterHandler): Boolean
    abstract fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?)

    class CefMessageRouterConfig
}
