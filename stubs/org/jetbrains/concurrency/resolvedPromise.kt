// Stand-in for the host IDE platform's promise that is already resolved.
package org.jetbrains.concurrency

/**
 * Gives an object with no value or state, unlike the platform's already resolved promise.
 */
fun <T> resolvedPromise(): Promise<T> = object : Promise<T> {}
