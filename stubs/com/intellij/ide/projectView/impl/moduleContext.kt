// Stand-in for the host IDE platform's module of a project view node's value.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

@Suppress("UNUSED_PARAMETER")
fun moduleContext(project: Project, element: Any?): Module? = element as? Module
