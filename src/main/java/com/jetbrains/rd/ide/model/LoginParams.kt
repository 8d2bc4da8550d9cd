/*
 * Argument of performLogin: a login mode and an optional auth provider id.
 */
package com.jetbrains.rd.ide.model

data class LoginParams(val loginMode: LoginModeModel, val authProviderId: String?)
