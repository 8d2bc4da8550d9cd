// Stand-in for the host IDE platform's condition that a read action waits for.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

interface ReadConstraint {
    companion object {
        /** Documents are committed at once here, so nothing is awaited. */
        @JvmStatic
        fun withDocumentsCommitted(project: Project): ReadConstraint = object : ReadConstraint {}
    }
}
