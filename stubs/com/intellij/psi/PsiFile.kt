// Stand-in for the host IDE platform's parsed file of a project.
package com.intellij.psi

import com.intellij.openapi.project.Project

open class PsiFile(val project: Project, val name: String)
