/*
 * Answer of performLogin: a user or an error message, either of which may be null.
 */
package com.jetbrains.rd.ide.model

data class LoginResultModel(val jbaUser: JbaUserModel?, val errorMessage: String?)
