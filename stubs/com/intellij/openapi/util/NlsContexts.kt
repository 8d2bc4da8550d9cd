// Stand-in for the host IDE platform's annotations naming the kind of a user-visible text.
package com.intellij.openapi.util

object NlsContexts {
    @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
    annotation class ProgressTitle
}
