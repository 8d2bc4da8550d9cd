/*
 * Converts account models received over the protocol into JBAccountInfoService's own types, field
 * by field. A nested user is converted by the same function, and each license keeps only its id
 * and product code. Error messages pass through unchanged.
 */
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginResultModel

/**
 * JBAData takes its fields by position, so the order must stay id, loginName, email,
 * presentableName.
 */
fun JbaUserModel.fromModel() = JBAccountInfoService.JBAData(id, loginName, email, presentableName)

/**
 * A null user stays null.
 */
fun LoginResultModel.fromModel() = JBAccountInfoService.LoginResult(jbaUser?.fromModel(), errorMessage)

/**
 * Keeps the licenses in the order they came in.
 */
fun LicenseListResultModel.fromModel() =
  JBAccountInfoService.LicenseListResult(licenses.map { JBAccountInfoService.JbaLicense(it.licenseId, it.productCode) }, errorMessage)

fun JbaServiceConfigurationModel.fromModel() = JBAccountInfoService.JbaServiceConfiguration(accountUrl)

fun AgreementAcceptanceResultModel.fromModel() = JBAccountInfoService.AgreementAcceptanceResult(errorMessage)
