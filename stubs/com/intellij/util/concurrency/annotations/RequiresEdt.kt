// Stand-in for the host IDE platform's threading annotation: the member runs on the event dispatch thread.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class RequiresEdt
