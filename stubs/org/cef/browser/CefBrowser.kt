// Stand-in for the embedded browser's browser.
package org.cef.browser

interface CefBrowser {
    val identifier: Int
}
