// Stand-in for the embedded browser's handler of JavaScript queries.
package org.cef.handler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback

interface CefMessageRouterHandler {
    /** True if the handler takes the query and will answer it through [callback]. */
    fun onQuery(browser: CefBrowser, frame: CefFrame, queryId: Long, request: String, persistent: Boolean, callback: CefQueryCallback): Boolean

    fun onQueryCanceled(browser: CefBrowser, frame: CefFrame, queryId: Long)
}
