// Stand-in for the host IDE platform's read actions.
package com.intellij.openapi.application

import java.util.concurrent.Callable

object ReadAction {
    @JvmStatic
    fun <T> nonBlocking(task: Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task)
}
