/*
 * Identities request argument holding the requester's process info, which may be null.
 */
package com.jetbrains.codeWithMe.model

class RequestIdentitiesArg(val requesterProcessInfo: String?)
