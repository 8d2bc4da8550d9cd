/*
 * Client's account sign-in data, where the user and the token may each be null.
 */
package com.jetbrains.rd.ide.model

data class JbaAuthData(val jbaUser: JbaUserModel?, val idToken: String?)
