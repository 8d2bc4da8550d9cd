// Stand-in for the host IDE platform's write action: runs the action at once.
package com.intellij.openapi.application

/**
 * No write lock is taken, unlike the platform.
 */
inline fun <T> runWriteAction(action: () -> T): T = action()
