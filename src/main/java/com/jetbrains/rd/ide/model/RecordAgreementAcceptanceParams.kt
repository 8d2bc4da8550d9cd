/*
 * Names a product, one of its documents and the version of it that was accepted.
 */
package com.jetbrains.rd.ide.model

data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)
