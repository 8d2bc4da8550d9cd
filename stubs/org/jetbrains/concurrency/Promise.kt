// Stand-in for the host IDE platform's promise of a value.
package org.jetbrains.concurrency

/**
 * Declares no members, unlike the platform's Promise, which has callbacks and state.
 */
interface Promise<T>
