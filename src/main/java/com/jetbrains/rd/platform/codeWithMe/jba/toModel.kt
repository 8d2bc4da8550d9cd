/*
 * Maps a login mode to the model enum by constant name; a name the model lacks makes valueOf
 * throw.
 */
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.LoginModeModel

fun JBAccountInfoService.LoginMode.toModel() = LoginModeModel.valueOf(name)
