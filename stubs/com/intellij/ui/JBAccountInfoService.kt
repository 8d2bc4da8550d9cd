// Stand-in for the host IDE platform's JetBrains Account service: its data types only.
package com.intellij.ui

interface JBAccountInfoService {
    data class JBAData(val id: String, val loginName: String?, val email: String?, val presentableUserName: String?)

    enum class LoginMode { AUTO, WEB, TOKEN }

    data class LoginResult(val user: JBAData?, val errorMessage: String?)

    data class JbaLicense(val licenseId: String, val productCode: String)

    data class LicenseListResult(val licenses: List<JbaLicense>, val errorMessage: String?)

    data class JbaServiceConfiguration(val accountUrl: String)

    data class AgreementAcceptanceResult(val errorMessage: String?)
}
