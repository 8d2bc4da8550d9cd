/*
 * A timestamp that names a project by its id.
 */
package com.jetbrains.rd.ide.model

data class ProjectTimestampModel(val projectId: RdProjectId)
