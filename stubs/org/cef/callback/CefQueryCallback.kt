// Stand-in for the embedded browser's answer channel of a JavaScript query.
package org.cef.callback

interface CefQueryCallback {
    fun success(response: String)
    fun failure(errorCode: Int, errorMessage: String)
}
