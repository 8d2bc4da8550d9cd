/*
 * Successful sign result that holds the signature bytes.
 */
package com.jetbrains.codeWithMe.model

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()
