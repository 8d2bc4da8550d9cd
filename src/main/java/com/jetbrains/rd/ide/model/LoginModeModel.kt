/*
 * The login modes that a performLogin request can ask for.
 */
package com.jetbrains.rd.ide.model

enum class LoginModeModel { AUTO, WEB, TOKEN }
