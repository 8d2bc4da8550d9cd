// Stand-in for the embedded browser's frame.
package org.cef.browser

interface CefFrame {
    val identifier: String
    val url: String?
}
