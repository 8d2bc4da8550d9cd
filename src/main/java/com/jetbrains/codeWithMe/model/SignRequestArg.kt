/*
 * Sign request arguments: key blob, data, flags and two optional texts.
 */
package com.jetbrains.codeWithMe.model

class SignRequestArg(
  val publicKeyBlob: ByteArray,
  val data: ByteArray,
  val flags: UInt,
  val requesterProcessInfo: String?,
  val reason: String?,
)
