/*
 * Successful query answer carrying the response string, which toString shows.
 */
package com.jetbrains.rd.ide.model

class RdCefQuerySuccess(val response: String) : RdCefQueryResponse() {
  override fun toString() = "RdCefQuerySuccess($response)"
}
