/*
 * Names the product whose licenses are asked for; it is also the dry-run argument.
 */
package com.jetbrains.rd.ide.model

data class GetLicensesParams(val productCode: String)
