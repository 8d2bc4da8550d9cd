/*
 * One license, given by its id and its product code.
 */
package com.jetbrains.rd.ide.model

data class LicenseModel(val licenseId: String, val productCode: String)
