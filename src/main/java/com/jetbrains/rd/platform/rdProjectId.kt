/*
 * Identifies a project by its base path, or by its name when it has no base path.
 */
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

val Project.rdProjectId: RdProjectId get() = RdProjectId(basePath ?: name)
