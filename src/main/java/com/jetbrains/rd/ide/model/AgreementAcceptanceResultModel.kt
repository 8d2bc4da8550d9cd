/*
 * Result of recording an agreement acceptance; errorMessage may be null.
 */
package com.jetbrains.rd.ide.model

data class AgreementAcceptanceResultModel(val errorMessage: String?)
