package com.jetbrains.rd.platform.codeWithMe.diagnostics

import java.nio.file.Path

/** Deletes this temporary file or folder with all it holds. */
fun Path.deleteTempDirectory() {
  // Works for a single file too; a partial delete is not reported.
  toFile().deleteRecursively()
}
