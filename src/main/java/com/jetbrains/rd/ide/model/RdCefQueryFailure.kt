/*
 * Failed query answer with an error code and an optional message, both shown by toString.
 */
package com.jetbrains.rd.ide.model

class RdCefQueryFailure(val errorCode: Int, val errorMessage: String?) : RdCefQueryResponse() {
  override fun toString() = "RdCefQueryFailure($errorCode, $errorMessage)"
}
