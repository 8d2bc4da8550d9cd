package com.jetbrains.rd.platform.codeWithMe.connection

/** The answer given to a wire that asked to join: DECLINED when another wire of the same client was chosen. */
enum class ConfirmResult { ACCEPTED, DECLINED, USER_DECLINED, GUEST_LIMIT_REACHED, PASSWORD_REQUIRED }
