/*
 * An account user: id is required, and every other field may be null.
 */
package com.jetbrains.rd.ide.model

data class JbaUserModel(val id: String, val loginName: String?, val email: String?, val presentableName: String?)
