// Stand-in for the host IDE platform's modules of project view node values.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

fun moduleContexts(project: Project, elements: Array<Any>): List<Module> = elements.mapNotNull { moduleContext(project, it) }
