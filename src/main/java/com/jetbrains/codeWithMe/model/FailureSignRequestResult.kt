/*
 * Sign request result that carries no signature, unlike the success kind.
 */
package com.jetbrains.codeWithMe.model

class FailureSignRequestResult : SignRequestResult()
