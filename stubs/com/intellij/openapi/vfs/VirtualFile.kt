// Stand-in for the host IDE platform's virtual file.
package com.intellij.openapi.vfs

abstract class VirtualFile
