/*
 * Answer of the license calls: a list of licenses and an optional error message.
 */
package com.jetbrains.rd.ide.model

data class LicenseListResultModel(val licenses: List<LicenseModel>, val errorMessage: String?)
