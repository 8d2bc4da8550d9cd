// Stand-in for the host IDE platform's indexing ("dumb") mode of a project.
package com.intellij.openapi.project

class DumbService(private val project: Project) {
    @Volatile
    var isDumb = false

    fun isUsableInCurrentContext(o: Any?): Boolean = !isDumb || o is DumbAware

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DumbService = project.getService(DumbService::class.java)
    }
}
