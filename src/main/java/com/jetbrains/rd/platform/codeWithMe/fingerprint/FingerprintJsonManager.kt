/*
 * Locates the fingerprint file in the IDE config folder and parses such files with Gson.
 */
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import com.google.gson.Gson
import com.intellij.openapi.application.PathManager
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.reader

/** Reads fingerprint files: JSON arrays of {"fingerprint": ...} entries. */
class FingerprintJsonManager {
  /**
   * Only the path; the file may not exist.
   */
  val projectFingerprintFilePath: Path get() = PathManager.getConfigDir().resolve("fingerprints.json")

  fun getFingerprints(path: Path, ignoreMissing: Boolean): List<Fingerprint> {
    // With ignoreMissing, a missing file yields an empty list; otherwise reading it throws.
    if (ignoreMissing && !path.exists()) return emptyList()
    return path.reader().use { Gson().fromJson(it, Array<Fingerprint>::class.java) }.toList()
  }
}
