/*
 * Service configuration answered by getServiceConfiguration: the account URL.
 */
package com.jetbrains.rd.ide.model

data class JbaServiceConfigurationModel(val accountUrl: String)
