// Stand-in for the host IDE platform's marker of what works while indexing.
package com.intellij.openapi.project

interface DumbAware
