package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdExtBase

/** The client's project: holds the project-level models as extensions. */
class ProjectModel : RdExtBase()
