// Stand-in for the host IDE platform's signal that a running computation was cancelled.
package com.intellij.openapi.progress

open class ProcessCanceledException : RuntimeException()
