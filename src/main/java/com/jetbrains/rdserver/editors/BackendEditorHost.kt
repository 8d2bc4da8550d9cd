/*
 * Registers a client's editor synchronizers by text control id and builds the first state of a set
 * of editors for that client. getEditorStates opens an accumulating patch session, adds each
 * editor's document text and caret offset, closes any session left open, and then queues markup
 * recovery on the EDT for the distinct documents and editors involved. The text of its assertion,
 * logs and session names comes from decodeString, which reads the table filled when the class
 * loads.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectionTable
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.engine
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

// Encoded string table, unpacked when the file class is loaded; entries are decoded on first use.
private val encodedStrings: Array<String?> = arrayOfNulls<String>(17).also { table ->
  val count = unpackStrings("", 27, 57, table, 0)
  // The second call continues filling from the index the first call returned, so both chunks share
  // the one 17-slot table.
  unpackStrings("", 13, 87, table, count)
}

/**
 * Cache beside encodedStrings: a null slot means not yet decoded; decodeString fills a slot once
 * and returns the cached text on later calls.
 */
private val decodedStrings = arrayOfNulls<String>(17)

/**
 * Shared within the module; getEditorStates writes its start, failure and end notes to it.
 */
internal val LOG = logger<BackendEditorHost>()

/** The editors a client has open, by id. */
class BackendEditorHost {
  private val synchronizers = ConcurrentHashMap<TextControlId, BackendEditorSynchronizer>()

  // The key is the synchronizer's own id, so a synchronizer cannot be registered under any other
  // id.
  fun register(lifetime: Lifetime, synchronizer: BackendEditorSynchronizer) = synchronizers.addUnique(lifetime, synchronizer.id, synchronizer)

  // Null when no editor with this id is registered; getEditorStates then sends text but no caret
  // for that id.
  fun tryGetSynchronizer(id: TextControlId): BackendEditorSynchronizer? = synchronizers[id]

  companion object {
    /**
     * User-data key by which an Editor points back to its synchronizer. BackendEditorSynchronizer
     * sets it in its init block, so a lookup by editor finds synchronizers that were never passed
     * to register.
     */
    internal val SYNCHRONIZER = Key.create<BackendEditorSynchronizer>("BackendEditorSynchronizer")

    fun getInstance(session: ClientAppSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)

    /** The synchronizer of an editor that a client has open. */
    fun getSynchronizer(editor: Editor): BackendEditorSynchronizer? = editor.getUserData(SYNCHRONIZER)
  }
}

/**
 * Builds one accumulated patch with the initial text and caret state of the given editors and afterwards
 * recovers the markup state of their documents and editors on the EDT.
 */
suspend fun getEditorStates(session: ClientAppSession, ids: List<TextControlId>): RdPatch? {
  // Only the low 32 bits (toInt) go to decodeString; the full value goes to
  // ReflectionTable.method.
  val key = 16633870293791L
  // The assert fires only when JVM assertions are enabled; otherwise an empty list goes on through
  // loops that do nothing.
  assert(ids.isNotEmpty()) { decodeString(538042350 - 11082, 538042350 - 11688, key.toInt()) }
  LOG.warn("${decodeString(538042350 - 11081, -538042350 - -9499, key.toInt())}${session.clientId}${decodeString(538042350 - 11080, 538042350 + 6439, key.toInt())}${ids}")
  val patch = try {
    val editorHost = BackendEditorHost.getInstance(session)
    val engine = session.engine
    // Also appended to the reason of every forced close below, which links those closes to this
    // session.
    val sessionName = decodeString(538042350 - 11079, -538042350 - -10596, key.toInt())
    engine.softAssertThereIsNoActivePatch(decodeString(538042350 - 11086, 538042350 - 8985, key.toInt()))
    // When a patch is already active, no session is opened and editorPatch is null, yet markup
    // recovery is still queued further down.
    val editorPatch = if (engine.hasActivePatch) null else {
      val accumulated = try {
        // use closes the token whether the block returns or throws, so the accumulating session
        // normally ends before the checks that follow.
        engine.openAccumulatingSession(false, sessionName).use { token ->
          // The logger category class is obtained through reflective calls.
          val lookupArguments = ReflectionTable.arguments()
          val lookupMethod: Method = ReflectionTable.method(1840946021219236435L, key)
          val lookup = try {
            // The null receiver makes the first call static; its result is the receiver of the
            // second call, whose result is cast to Class and used as the logger category.
            lookupMethod.invoke(null, *lookupArguments)
          }
          catch (e: InvocationTargetException) {
            // Unwrapping lets the callee's own exception leave the block rather than the
            // reflective wrapper, and it then reaches the cleanup catch.
            throw e.targetException
          }
          val classArguments = ReflectionTable.arguments()
          val classMethod: Method = ReflectionTable.method(1759945919103151389L, key)
          val categoryClass = try {
            classMethod.invoke(lookup, *classArguments) as Class<*>
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }
          val log = Logger.getInstance(categoryClass)
          // A failure inside the loop is logged to that category logger rather than thrown: it
          // ends the loop, and the block still goes on to read token.session.patch.
          runCatching {
            with(token.session.changeScope) {
              for (id in ids) {
                val documentId = id.documentId
                // An id whose document has no synchronizer in this session is skipped entirely:
                // neither text nor caret is sent for it.
                val synchronizer = documentId.toSynchronizerOrNull(session) ?: continue
                // Text first, then caret. An id with a document synchronizer but no editor
                // synchronizer sends text only. Two ids on one document add its text twice, while
                // markup recovery later handles that document once.
                synchronizer.sendInitialTextChange()
                editorHost.tryGetSynchronizer(id)?.sendInitialCaretState()
              }
            }
          }.getOrLogException(log)
          token.session.patch
        }
      }
      catch (e: Throwable) {
        // A throw can leave sessions open. Each active session is closed in turn until
        // hasActivePatch is false, so nested sessions close one by one, and then the error is
        // rethrown to the outer catch.
        if (engine.hasActivePatch) {
          logger<PatchEngine>().error(decodeString(538042350 - 11073, -538042350 - 3342, key.toInt()))
          while (engine.hasActivePatch) {
            engine.closeCurrentSession(decodeString(538042350 - 11072, -538042350 - -10676, key.toInt()) + sessionName)
          }
        }
        throw e
      }
      // The same cleanup after a normal return: a session still active here was left open inside
      // the block, so it is logged as an error before being closed.
      if (engine.hasActivePatch) {
        logger<PatchEngine>().error(decodeString(538042350 - 11083, -538042350 - -5967, key.toInt()))
        while (engine.hasActivePatch) {
          engine.closeCurrentSession(decodeString(538042350 - 11074, 538042350 + 371, key.toInt()) + sessionName)
        }
      }
      accumulated
    }

    // Markup recovery runs on the EDT after the patch has been built.
    application.invokeLater {
      // The session may have been disposed before this runs.
      if (session.isDisposed) return@invokeLater

      // The sets collapse ids that share a document or an editor, so each contributor recovers
      // once; a document is added even when its editor synchronizer is missing.
      val uniqueDocuments = HashSet<Document>()
      val uniqueEditors = HashSet<Editor>()
      for (id in ids) {
        val sync = id.documentId.toSynchronizerOrNull(session) ?: continue
        uniqueDocuments.add(sync.document)
        val editorSynchronizer = editorHost.tryGetSynchronizer(id) ?: continue
        uniqueEditors.add(editorSynchronizer.editor)
      }

      val markupHost = BackendMarkupHost.getInstance(session)

      for (document in uniqueDocuments) {
        // A document is recovered once for each of the client's project sessions that has a
        // contributor registered for it; projects without one are skipped.
        for (projectSession in session.projectSessions) {
          val contributor = markupHost.getContributor(document, projectSession.project) ?: continue
          contributor.recoverMarkupState()
        }
      }

      for (editor in uniqueEditors) {
        val contributor = markupHost.getContributor(editor) ?: continue
        contributor.recoverMarkupState()
      }
    }

    // Returned without waiting for the queued recovery, so the caller can receive the patch before
    // the markup is sent again.
    editorPatch
  }
  catch (e: Throwable) {
    // Logs and rethrows, so any failure while building the patch or queuing recovery still reaches
    // the caller.
    LOG.warn(decodeString(538042350 - 11078, 538042350 - 6110, key.toInt()))
    throw e
  }
  // Reached only on success; the returned patch is null when a patch was already active.
  LOG.warn(decodeString(538042350 - 11071, -538042350 - 4263, key.toInt()))
  return patch
}

// Splits length-prefixed chunks of the data into the table, unmasking every character.
private fun unpackStrings(data: String, firstLength: Int, mask: Int, table: Array<String?>, start: Int): Int {
  // The first chunk's length comes from the caller; each later chunk is preceded by one char whose
  // code is its length. Every char is XORed with mask XOR unpackKey(index % 7), and each chunk is
  // interned into the next slot. The loop stops once offset reaches the data's end and returns the
  // next free index; a length running past the end makes substring throw.
  var count = start
  var length = firstLength
  var offset = 0
  while (true) {
    val chars = data.substring(offset, offset + length).toCharArray()
    for (index in chars.indices) {
      chars[index] = (chars[index].code xor (mask xor unpackKey(index % 7))).toChar()
    }
    table[count++] = String(chars).intern()
    offset += length
    if (offset >= data.length) return count
    length = data[offset].code
    offset++
  }
}

/**
 * A seven-step cycle: positions 0 to 5 have their own values and 6 falls through to else.
 */
private fun unpackKey(position: Int): Int = when (position) {
  0 -> 42; 1 -> 4; 2 -> 96; 3 -> 92; 4 -> 104; 5 -> 127
  else -> 85
}

private fun decodeString(id: Int, seed: Int, key: Int): String {
  // Only the low 16 bits are kept, and the result must fall in 0 to 16, or the table access
  // throws.
  val slot = (id xor key xor 0xffffafbb.toInt()) and 0xffff
  if (decodedStrings[slot] == null) {
    // The first char takes part twice: its low byte picks the offset, and it is then decoded like
    // the rest.
    val chars = encodedStrings[slot]!!.toCharArray()
    val offset = decodeOffset(chars[0].code and 0xff)
    val mixed = seed xor key
    // The low byte of seed XOR key, minus the offset, wrapped into 0 to 255; for example 10 - 30 =
    // -20 becomes 236. oddKey does the same with the next byte.
    var evenKey = (mixed and 0xff) - offset
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) {
      oddKey += 256
    }
    for (index in chars.indices) {
      if (index % 2 == 0) {
        chars[index] = (chars[index].code xor evenKey).toChar()
        // Rotates the 8-bit key right by 3 and mixes in the decoded char: 9 (00001001) rotates to
        // 33 (00100001) before the XOR. Even and odd positions each keep their own chain, so every
        // char depends on all earlier chars at the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
      }
      else {
        chars[index] = (chars[index].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
      }
    }
    decodedStrings[slot] = String(chars).intern()
  }
  return decodedStrings[slot]!!
}

/**
 * Callers pass a value masked to one byte, so only 0 to 255 arrive; 255 falls through to else.
 */
private fun decodeOffset(index: Int): Int = when (index) {
  0 -> 2; 1 -> 94; 2 -> 123; 3 -> 136; 4 -> 232; 5 -> 92; 6 -> 250; 7 -> 243; 8 -> 48; 9 -> 166
  10 -> 0; 11 -> 195; 12 -> 193; 13 -> 199; 14 -> 105; 15 -> 21; 16 -> 230; 17 -> 104; 18 -> 16; 19 -> 222
  20 -> 9; 21 -> 238; 22 -> 107; 23 -> 79; 24 -> 52; 25 -> 125; 26 -> 106; 27 -> 221; 28 -> 223; 29 -> 141
  30 -> 142; 31 -> 39; 32 -> 96; 33 -> 131; 34 -> 240; 35 -> 226; 36 -> 42; 37 -> 72; 38 -> 231; 39 -> 13
  40 -> 3; 41 -> 196; 42 -> 34; 43 -> 98; 44 -> 4; 45 -> 137; 46 -> 189; 47 -> 29; 48 -> 76; 49 -> 60
  50 -> 145; 51 -> 22; 52 -> 237; 53 -> 88; 54 -> 120; 55 -> 41; 56 -> 212; 57 -> 57; 58 -> 251; 59 -> 49
  60 -> 56; 61 -> 198; 62 -> 148; 63 -> 178; 64 -> 50; 65 -> 47; 66 -> 102; 67 -> 20; 68 -> 38; 69 -> 211
  70 -> 99; 71 -> 225; 72 -> 36; 73 -> 217; 74 -> 175; 75 -> 165; 76 -> 215; 77 -> 134; 78 -> 153; 79 -> 252
  80 -> 23; 81 -> 245; 82 -> 186; 83 -> 185; 84 -> 159; 85 -> 127; 86 -> 26; 87 -> 144; 88 -> 73; 89 -> 119
  90 -> 151; 91 -> 100; 92 -> 205; 93 -> 82; 94 -> 158; 95 -> 12; 96 -> 118; 97 -> 6; 98 -> 17; 99 -> 70
  100 -> 194; 101 -> 44; 102 -> 204; 103 -> 167; 104 -> 84; 105 -> 248; 106 -> 108; 107 -> 191; 108 -> 241; 109 -> 161
  110 -> 213; 111 -> 255; 112 -> 228; 113 -> 239; 114 -> 227; 115 -> 132; 116 -> 78; 117 -> 95; 118 -> 67; 119 -> 71
  120 -> 121; 121 -> 176; 122 -> 180; 123 -> 43; 124 -> 177; 125 -> 77; 126 -> 138; 127 -> 219; 128 -> 129; 129 -> 63
  130 -> 235; 131 -> 51; 132 -> 124; 133 -> 110; 134 -> 242; 135 -> 114; 136 -> 133; 137 -> 170; 138 -> 5; 139 -> 53
  140 -> 179; 141 -> 115; 142 -> 32; 143 -> 31; 144 -> 200; 145 -> 233; 146 -> 184; 147 -> 89; 148 -> 160; 149 -> 86
  150 -> 174; 151 -> 206; 152 -> 11; 153 -> 128; 154 -> 162; 155 -> 83; 156 -> 183; 157 -> 182; 158 -> 81; 159 -> 207
  160 -> 214; 161 -> 66; 162 -> 197; 163 -> 117; 164 -> 203; 165 -> 126; 166 -> 220; 167 -> 154; 168 -> 192; 169 -> 156
  170 -> 234; 171 -> 109; 172 -> 149; 173 -> 208; 174 -> 116; 175 -> 55; 176 -> 80; 177 -> 187; 178 -> 155; 179 -> 181
  180 -> 169; 181 -> 40; 182 -> 254; 183 -> 27; 184 -> 19; 185 -> 65; 186 -> 90; 187 -> 37; 188 -> 216; 189 -> 25
  190 -> 64; 191 -> 202; 192 -> 135; 193 -> 75; 194 -> 143; 195 -> 172; 196 -> 28; 197 -> 210; 198 -> 188; 199 -> 146
  200 -> 247; 201 -> 74; 202 -> 122; 203 -> 85; 204 -> 150; 205 -> 24; 206 -> 33; 207 -> 201; 208 -> 246; 209 -> 97
  210 -> 164; 211 -> 15; 212 -> 152; 213 -> 147; 214 -> 113; 215 -> 35; 216 -> 157; 217 -> 101; 218 -> 45; 219 -> 218
  220 -> 209; 221 -> 244; 222 -> 168; 223 -> 58; 224 -> 249; 225 -> 91; 226 -> 8; 227 -> 10; 228 -> 69; 229 -> 253
  230 -> 140; 231 -> 93; 232 -> 7; 233 -> 1; 234 -> 46; 235 -> 236; 236 -> 14; 237 -> 139; 238 -> 54; 239 -> 18
  240 -> 61; 241 -> 111; 242 -> 190; 243 -> 103; 244 -> 59; 245 -> 171; 246 -> 30; 247 -> 68; 248 -> 224; 249 -> 87
  250 -> 229; 251 -> 62; 252 -> 173; 253 -> 163; 254 -> 130
  else -> 112
}
