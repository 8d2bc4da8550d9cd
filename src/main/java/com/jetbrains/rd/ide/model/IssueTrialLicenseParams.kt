/*
 * Trial license request: the product code plus the consent options given.
 */
package com.jetbrains.rd.ide.model

data class IssueTrialLicenseParams(val consentOptions: List<String>, val productCode: String)
