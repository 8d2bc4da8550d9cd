/*
 * Wraps the list of fingerprint strings that getFingerprints answers.
 */
package com.jetbrains.codeWithMe.model

data class FingerprintsData(val fingerprints: List<String>)
