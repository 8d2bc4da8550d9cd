// Stand-in for the host IDE platform's read action that runs once its constraints hold.
package com.intellij.openapi.application

/**
 * Runs at once with no read lock, unlike the platform.
 */
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = action()
