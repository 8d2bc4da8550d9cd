/*
 * Restricts which modification commands a guest client session may run, for both interactive and
 * batch execution. Each entry point first works out whether the calling session is a guest. For a
 * guest, it walks the command tree to check each command kind. Any command that is not allowed is
 * replaced by one fixed error command, which is still handed to the base executor. The companion
 * object holds a small pool of encoded text that is decoded on first use and then cached.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModChooseMember
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

class RemoteModCommandExecutor : ModCommandExecutorImpl() {
  /**
   * Built once per executor instance and substituted for any command a guest is not allowed to
   * run.
   */
  private val commandIsNotAvailable = ModCommand.error(SplitBackendBundle.message(decryptString(-549183300 - -45122, -549183300 - -46856, 65962656885274L.toInt())))
  /**
   * A getter with no backing field, so the registry flag is read again on every access and a
   * changed value applies to the next check.
   */
  private val canShowDialog
    get() = Registry.`is`(decryptString(486662910 + 24815, -486662910 + -38658, 122887117601035L.toInt()))

  /**
   * Non-guests always pass through unchanged. For a guest, a disallowed command still goes to the
   * base executor, but as the error command, so the refusal is reported rather than dropped.
   */
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    if (!isGuest(editor) || isAvailableForInteractive(command)) {
      super.executeInteractively(context, command, editor)
    }
    else {
      super.executeInteractively(context, commandIsNotAvailable, editor)
    }
  }

  /**
   * A composite is allowed only when every child is allowed, checked recursively; an empty
   * composite passes because all() is true on an empty list. The when has no else branch, so each
   * new command type must be listed here before the code compiles.
   */
  private fun isAvailableForInteractive(command: ModCommand): Boolean = when (command) {
    is ModCompositeCommand -> {
      command.commands().all { isAvailableForInteractive(it) }
    }
    is ModUpdateSystemOptions -> {
      false
    }
    is ModChooseMember,
    is ModShowConflicts -> {
      // Members to choose and conflicts to show are allowed for guests only while the registry
      // flag is on.
      canShowDialog
    }
    is ModChooseAction,
    is ModCopyToClipboard,
    is ModOpenUrl,
    is ModCreateFile,
    is ModDeleteFile,
    is ModDisplayMessage,
    is ModHighlight,
    is ModNavigate,
    is ModNothing,
    is ModStartRename,
    is ModStartTemplate,
    is ModUpdateFileText,
    is ModUpdateReferences -> {
      true
    }
  }

  /**
   * Batch runs have no editor, so the guest check falls back to the current client id.
   */
  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    return if (!isGuest() || isAvailableForBatch(command)) {
      super.executeInBatch(context, command)
    }
    else {
      super.executeInBatch(context, commandIsNotAvailable)
    }
  }

  /**
   * Unlike the interactive check, choosing a member and showing conflicts are always allowed here,
   * whatever the registry flag says.
   */
  private fun isAvailableForBatch(command: ModCommand): Boolean = when (command) {
    is ModCompositeCommand -> {
      command.commands().all { isAvailableForBatch(it) }
    }
    is ModUpdateSystemOptions -> {
      false
    }
    is ModChooseAction,
    is ModChooseMember,
    is ModShowConflicts,
    is ModCopyToClipboard,
    is ModOpenUrl,
    is ModCreateFile,
    is ModDeleteFile,
    is ModDisplayMessage,
    is ModHighlight,
    is ModNavigate,
    is ModNothing,
    is ModStartRename,
    is ModStartTemplate,
    is ModUpdateFileText,
    is ModUpdateReferences -> {
      true
    }
  }

  /**
   * Uses the client that owns the editor when one is known, else the current client. If no
   * application session exists for that client, the caller is treated as a non-guest and is not
   * restricted.
   */
  private fun isGuest(editor: Editor? = null): Boolean {
    val clientId = if (editor != null) ClientEditorManager.getClientId(editor) else null
    val session = ClientSessionsManager.getAppSession(clientId ?: ClientId.current) ?: return false
    return session.isGuest
  }

  companion object {
    /** Per-position masks applied while unpacking the string pool. */
    private val POOL_MASKS = intArrayOf(21, 82, 114, 71, 27, 124, 81)

    /** Start offsets for the pool entries, selected by the low byte of an entry's first char. */
    private val SEED_TABLE = intArrayOf(
      204, 124, 165, 63, 57, 60, 162, 112, 170, 220,
      98, 17, 108, 200, 52, 20, 146, 132, 243, 229,
      1, 250, 107, 68, 213, 119, 137, 238, 224, 123,
      151, 233, 36, 73, 218, 155, 51, 144, 211, 173,
      169, 23, 91, 61, 158, 187, 159, 21, 136, 174,
      156, 90, 42, 192, 111, 83, 70, 94, 149, 67,
      101, 217, 247, 56, 240, 193, 58, 199, 135, 205,
      38, 105, 172, 118, 95, 6, 154, 79, 206, 74,
      2, 87, 14, 27, 40, 102, 197, 122, 88, 142,
      228, 24, 66, 11, 231, 253, 113, 35, 147, 19,
      26, 126, 99, 59, 215, 252, 128, 78, 71, 195,
      76, 184, 0, 180, 226, 242, 176, 143, 3, 8,
      115, 251, 18, 186, 236, 53, 201, 153, 93, 129,
      219, 166, 37, 244, 72, 163, 22, 5, 103, 183,
      110, 237, 28, 31, 232, 32, 134, 12, 152, 138,
      239, 41, 245, 214, 203, 133, 223, 100, 48, 139,
      96, 212, 80, 15, 10, 190, 50, 221, 75, 121,
      160, 194, 77, 82, 127, 104, 254, 222, 4, 182,
      39, 230, 178, 225, 46, 145, 227, 191, 29, 84,
      188, 47, 141, 198, 255, 97, 248, 235, 9, 120,
      179, 106, 69, 202, 62, 175, 45, 150, 208, 189,
      130, 196, 13, 209, 55, 86, 65, 85, 30, 246,
      117, 157, 109, 181, 54, 210, 89, 81, 216, 168,
      249, 164, 25, 43, 114, 125, 33, 171, 34, 116,
      64, 161, 131, 241, 207, 167, 140, 49, 185, 7,
      234, 16, 44, 148, 177, 92
    )

    /**
     * Both arrays are indexed by the same slot, so a decoded value caches the encoded entry at the
     * same position.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * unpack returns the next free slot, so the second segment continues filling the pool where
     * the first one stopped.
     */
    init {
      val pool = arrayOfNulls<String>(11)
      var count = 0
      count = unpack("", '\u001a'.code, 85, pool, count)
      unpack("", '\u0013'.code, 27, pool, count)
      encryptedStrings = pool
      decryptedStrings = arrayOfNulls(11)
    }

    /** Splits a length-prefixed segment into pieces and unmasks each of them into the pool. */
    private fun unpack(data: String, firstLength: Int, key: Int, pool: Array<String?>, start: Int): Int {
      // Segment layout: the first piece is firstLength chars long, and each later piece is
      // prefixed by one char that holds its length. The mask position restarts at zero for each
      // piece, so position 8 uses the same mask as position 1.
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (key xor POOL_MASKS[index % 7])).toChar()
        }
        pool[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) {
          return count
        }
        length = data[offset].code
        offset++
      }
    }

    /** Decodes a pool entry on first use and caches the result. */
    private fun decryptString(id: Int, salt: Int, key: Int): String {
      // The slot is the low 16 bits of id xor key xor a constant. Callers pass folded arithmetic
      // expressions that resolve to the wanted slot.
      val index = (id xor key xor 0xffffbae4.toInt()) and 0xffff
      val cached = decryptedStrings[index]
      if (cached != null) {
        return cached
      }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The first encoded char picks a shift from the seed table. Each key byte is then reduced by
      // that shift modulo 256; for example, a low byte of 10 with a shift of 20 gives -10, which
      // becomes 246.
      val shift = SEED_TABLE[chars[0].code and 0xff]
      val mixed = salt xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions keep separate running keys. After each char, its key is rotated
      // right by 3 within 8 bits and xored with the decoded char, so every char depends on the
      // earlier decoded chars of the same parity.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Interned and cached, so later calls for the same slot return without decoding again.
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}
