/*
 * Routes each RdCefQuery to registered CefMessageRouterHandler instances and turns the handler's
 * asynchronous callback into a suspending result. handleQuery offers the query to handlers in list
 * order until one accepts it. It records the callback in pendingQueries while awaiting it and
 * removes the callback afterwards, while removeHandler and cancelPending cancel callbacks still in
 * that map. The handler list is a copy-on-write list, and every access to pendingQueries is inside
 * synchronized(pendingQueries). Log and cancellation texts come from a table of encoded strings in
 * the companion object, decoded on first use.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.browser.CefMessageRouter.CefMessageRouterConfig
import org.cef.handler.CefMessageRouterHandler

private val LOG: Logger = logger<BackendCefMessageRouter>()

class BackendCefMessageRouter(config: CefMessageRouterConfig?) :
  CefMessageRouter(config) 
{
  // Consulted by handleQuery from first to last; being copy-on-write, the loop there iterates a
  // snapshot that concurrent addHandler or removeHandler calls do not disturb.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // Callbacks currently awaited, keyed by the handler that accepted them; one handler may own
  // several at once.
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  // Does nothing, so disposal does not cancel pending callbacks; cancelPending does that.
  override fun dispose() {
  }

  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    // When controlFlag returns non-null the handler is not registered, yet true is still reported.
    val guard = BackendCefBrowser.controlFlag()
    if (guard != null) return true

    // first=true puts the handler at index 0, so handleQuery asks it before every
    // earlier-registered one; duplicates are not checked, so a handler added twice is asked twice.
    if (first) {
      handlers.add(0, handler)
    } else {
      handlers.add(handler)
    }
    return true
  }

  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val salt = 4564625581880L
    val guard = BackendCefBrowser.controlFlag()
    // Removal happens before the guard check, so the handler leaves the list even when controlFlag
    // is non-null; only the cancelling of its pending callbacks is skipped then.
    val removed = handlers.remove(handler)

    if (guard != null) return removed
    if (!removed) return false

    synchronized(pendingQueries) {
      val pending = pendingQueries.get(handler)

      // Each callback still owned by the removed handler is cancelled with a message from the
      // string table.
      for (cefQueryCallback in pending) {
        cefQueryCallback.cancel(
          decodeString(924698850 - 19312, 924698850 - 20305, salt.toInt())
        )
      }
    }

    return removed
  }

  // Null arguments act as wildcards: handler=null visits every entry, browser=null cancels every
  // callback of a visited entry, and both null cancel everything pending.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    val salt = 52828161948198L
    val guard = BackendCefBrowser.controlFlag()

    synchronized(pendingQueries) {
      entries@for (entry in pendingQueries.entrySet()) {
        // A non-null controlFlag stops the scan at the first entry, so nothing is cancelled.
        if (guard != null) break@entries
        if (handler != null && handler != entry.key) {
          continue@entries
        } else {
          for (cefQueryCallback in entry.value) {
            // Compared against the browser captured when handleQuery created the callback.
            if (browser == null || browser == cefQueryCallback.browser) {
              cefQueryCallback.cancel(
                decodeString(-64224300 - -7317, 64224300 - 20424, salt.toInt())
              )
            }
          }
        }
      }
    }
  }

  // Suspends until a handler answers. Returns the handler's response, RdCefQueryFailure(-1,
  // message) on OurCancellationException, and RdCefQueryFailure(-1, null) when no handler accepts
  // or controlFlag is non-null; coroutine cancellation is rethrown after the handler is told.
  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    val guard = BackendCefBrowser.controlFlag()

    // The lambda adds the persistent flag and request text, and runs only when log writes.
    log(browser, query) {
      val salt = 119835874104048L
      val persistent = query.persistent
      val request = query.request
      decodeString(
        -1991608650 - -4604, -1991608650 - -15078, salt.toInt()
      ) + persistent + decodeString(
        -1991608650 - -4607, 1991608650 - 16611, salt.toInt()
      ) + request + ""
    }

    // Converted once and reused for every onQuery and onQueryCanceled call.
    val frame = query.frame.fromModel()

    for (handler in handlers) {
      // A fresh callback per handler, bound to this browser so cancelPending can filter by it.
      val cefQueryCallback = CompletableCefQueryCallback(browser)
      // Checked inside the loop, so with a non-null controlFlag and at least one handler the query
      // fails before any handler is asked; with an empty list the loop is skipped and the final
      // failure is returned.
      if (guard != null) return RdCefQueryFailure(-1, null)
      // false means the handler declined and the next one is tried; true commits, so later
      // handlers are never consulted even if this one then fails.
      if (!handler.onQuery(
          browser,
          frame,
          query.queryId,
          query.request,
          query.persistent,
          cefQueryCallback
        )
      ) {
        continue
      }

      log(browser, query) {
        val salt = 56697745069312L
        decodeString(118225140 - 10672, -118225140 - -27561, salt.toInt()) + handler
      }

      // Registered only after acceptance, so removeHandler and cancelPending can reach it while
      // await is suspended.
      synchronized(pendingQueries) {
        pendingQueries.putValue(handler, cefQueryCallback)
      }

      // Suspends until the handler completes the callback; the value is returned unchanged.
      val response = try {
        cefQueryCallback.await()
      } catch (e: CancellationException) {
        handler.onQueryCanceled(browser, frame, query.queryId)
        log(browser, query) {
          val salt = 82138974739123L
          decodeString(
            -2020181910 - -18570, -2020181910 - -21074, salt.toInt()
          )
        }

        throw e
      } catch (e: OurCancellationException) {
        handler.onQueryCanceled(browser, frame, query.queryId)

        log(browser, query) {
          val salt = 126699489064419L
          decodeString(
            2046133770 + (-5733).toChar().code, 2046133770 + (-27819).toChar().code, salt.toInt()
          ) + e.message
        }

        return RdCefQueryFailure(-1, e.message)
      } finally {
        synchronized(pendingQueries) {
          pendingQueries.remove(handler, cefQueryCallback)
        }
      }

      log(browser, query) {
        val salt = 102293605224297L
        decodeString(
          -369224190 - -((-210).toChar().code), -369093120 + -((-23214).toChar().code), salt.toInt()
        ) + response
      }

      return response
    }

    // Reached when every handler declined or the list was empty.
    log(browser, query) {
      val salt = 40317886031597L
      decodeString(-1027982010 - 16529, 1027982010 + (-17671).toChar().code, salt.toInt())
    }

    return RdCefQueryFailure(-1, null)
  }

  // messageProvider is evaluated only when the line is written; output is a prefix, the browser
  // identifier, a separator, the query id, another separator, then the provided text.
  private fun log(browser: CefBrowser, query: RdCefQuery, messageProvider: () -> String) {
    val salt = 36625135677708L
    val guard = BackendCefBrowser.controlFlag()
    val log = LOG

    // A non-null controlFlag calls debug even when isDebugEnabled is false.
    if (guard != null || log.isDebugEnabled) {
      log.debug(
        decodeString(-1949535180 - 18663, -1949535180 - 7984, salt.toInt()) + browser.identifier + decodeString(-1949535180 - 18664, 1949535180 + 21642, salt.toInt()) + query.queryId + decodeString(-1949535180 - 18661, -1949535180 - -1866, salt.toInt()) + messageProvider()
      )
    }
  }

  companion object {
    /**
     * Both hold 18 slots indexed alike: init fills encodedStrings, and decodeString fills
     * decodedStrings on demand.
     */
    private val encodedStrings = arrayOfNulls<String>(18)
    private val decodedStrings = arrayOfNulls<String>(18)

    // Unpacks the string table from two packed sources, each chunk prefixed by its length
    init {
      // The first source is read with key 41 and the second with key 62 and an initial chunk
      // length of 17; pass becomes 0 once the second source is being read, and reaching its end
      // stops the loop.
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 7
      var pos = -1
      var key = 41
      var pass = -1
      pos++
      var chunk = data.substring(pos, pos + chunkLength)
      while (true) {
        val chars = chunk.toCharArray()
        var j = 0
        do {
          // The mask cycles by position, so characters 0, 7, 14 and so on share the first mask.
          val mask = when (j % 7) {
            0 -> 88
            1 -> 120
            2 -> 32
            3 -> 36
            4 -> 21
            5 -> 7
            else -> 109
          }

          chars[j] = (chars[j].code xor (key xor mask)).toChar()
          j++
        } while (j < chars.size)

        // count is never reset, so the second source's chunks fill the slots after the first
        // source's.
        encodedStrings[count++] = String(chars).intern()
        pos += chunkLength

        if (pos < dataLength) {
          chunkLength = data[pos].code
          if (pass != 0) {
            key = 41
            pos++
            chunk = data.substring(pos, pos + chunkLength)
            continue
          }
        } else if (pass == 0) {
          break
        } else {
          data = ""
          dataLength = data.length
          chunkLength = 17
          pos = -1
        }

        key = 62
        pos++
        chunk = data.substring(pos, pos + chunkLength)
        pass = 0
      }
    }

    // Decodes a table entry on first use and caches it
    private fun decodeString(id: Int, keyPart: Int, salt: Int): String {
      // The low 16 bits of id XOR salt XOR a constant must fall in 0..17, or the array lookup
      // throws; callers supply id and salt as a matched pair.
      val index = ((id xor salt) xor -26039) and 65535
      // Each slot is decoded at most once per successful check; decoding is deterministic, so a
      // concurrent second decode stores the same text.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()

        // The low byte of the first character selects the seed through a fixed lookup, with 255
        // handled by else.
        val seed = when (chars[0].code and 255) {
          0 -> 59
          1 -> 187
          2 -> 185
          3 -> 213
          4 -> 35
          5 -> 1
          6 -> 81
          7 -> 53
          8 -> 203
          9 -> 189
          10 -> 218
          11 -> 129
          12 -> 225
          13 -> 11
          14 -> 209
          15 -> 238
          16 -> 242
          17 -> 29
          18 -> 204
          19 -> 28
          20 -> 84
          21 -> 32
          22 -> 49
          23 -> 38
          24 -> 202
          25 -> 76
          26 -> 62
          27 -> 55
          28 -> 103
          29 -> 241
          30 -> 56
          31 -> 79
          32 -> 237
          33 -> 30
          34 -> 222
          35 -> 186
          36 -> 235
          37 -> 175
          38 -> 195
          39 -> 48
          40 -> 144
          41 -> 131
          42 -> 206
          43 -> 156
          44 -> 21
          45 -> 73
          46 -> 182
          47 -> 248
          48 -> 91
          49 -> 200
          50 -> 136
          51 -> 46
          52 -> 102
          53 -> 232
          54 -> 247
          55 -> 233
          56 -> 93
          57 -> 162
          58 -> 219
          59 -> 181
          60 -> 42
          61 -> 191
          62 -> 47
          63 -> 148
          64 -> 214
          65 -> 192
          66 -> 70
          67 -> 180
          68 -> 243
          69 -> 234
          70 -> 25
          71 -> 224
          72 -> 154
          73 -> 138
          74 -> 61
          75 -> 124
          76 -> 5
          77 -> 190
          78 -> 255
          79 -> 150
          80 -> 92
          81 -> 10
          82 -> 63
          83 -> 173
          84 -> 7
          85 -> 194
          86 -> 169
          87 -> 15
          88 -> 111
          89 -> 211
          90 -> 128
          91 -> 252
          92 -> 22
          93 -> 143
          94 -> 106
          95 -> 208
          96 -> 207
          97 -> 13
          98 -> 251
          99 -> 125
          100 -> 54
          101 -> 171
          102 -> 60
          103 -> 155
          104 -> 113
          105 -> 151
          106 -> 134
          107 -> 149
          108 -> 220
          109 -> 176
          110 -> 193
          111 -> 110
          112 -> 6
          113 -> 167
          114 -> 217
          115 -> 39
          116 -> 85
          117 -> 83
          118 -> 40
          119 -> 163
          120 -> 100
          121 -> 212
          122 -> 179
          123 -> 71
          124 -> 109
          125 -> 3
          126 -> 51
          127 -> 152
          128 -> 183
          129 -> 147
          130 -> 52
          131 -> 121
          132 -> 16
          133 -> 95
          134 -> 197
          135 -> 166
          136 -> 231
          137 -> 198
          138 -> 123
          139 -> 27
          140 -> 159
          141 -> 90
          142 -> 210
          143 -> 145
          144 -> 19
          145 -> 132
          146 -> 177
          147 -> 68
          148 -> 226
          149 -> 249
          150 -> 14
          151 -> 69
          152 -> 105
          153 -> 168
          154 -> 158
          155 -> 227
          156 -> 160
          157 -> 216
          158 -> 77
          159 -> 118
          160 -> 0
          161 -> 31
          162 -> 23
          163 -> 99
          164 -> 215
          165 -> 130
          166 -> 133
          167 -> 120
          168 -> 196
          169 -> 8
          170 -> 117
          171 -> 199
          172 -> 58
          173 -> 142
          174 -> 229
          175 -> 44
          176 -> 20
          177 -> 116
          178 -> 96
          179 -> 18
          180 -> 114
          181 -> 137
          182 -> 253
          183 -> 228
          184 -> 250
          185 -> 141
          186 -> 67
          187 -> 164
          188 -> 34
          189 -> 188
          190 -> 86
          191 -> 66
          192 -> 94
          193 -> 172
          194 -> 254
          195 -> 12
          196 -> 139
          197 -> 240
          198 -> 244
          199 -> 239
          200 -> 50
          201 -> 221
          202 -> 122
          203 -> 104
          204 -> 184
          205 -> 74
          206 -> 108
          207 -> 98
          208 -> 170
          209 -> 78
          210 -> 165
          211 -> 146
          212 -> 178
          213 -> 174
          214 -> 245
          215 -> 64
          216 -> 230
          217 -> 75
          218 -> 201
          219 -> 24
          220 -> 119
          221 -> 205
          222 -> 17
          223 -> 89
          224 -> 36
          225 -> 65
          226 -> 9
          227 -> 101
          228 -> 88
          229 -> 107
          230 -> 135
          231 -> 223
          232 -> 126
          233 -> 153
          234 -> 97
          235 -> 72
          236 -> 33
          237 -> 26
          238 -> 37
          239 -> 2
          240 -> 236
          241 -> 115
          242 -> 4
          243 -> 127
          244 -> 157
          245 -> 246
          246 -> 43
          247 -> 41
          248 -> 82
          249 -> 112
          250 -> 87
          251 -> 140
          252 -> 57
          253 -> 161
          254 -> 45
          else -> 80
        }

        // The low byte of keyPart XOR salt starts the even-position key, and the next byte starts
        // the odd-position key; each is reduced by seed modulo 256.
        val key = keyPart xor salt

        var evenKey = (key and 255) - seed

        // Wraps into 0..255; for example, key byte 10 with seed 59 gives -49, then 207.
        if (evenKey < 0) {
          evenKey += 256
        }

        var oddKey = ((key and 65535) ushr 8) - seed

        if (oddKey < 0) {
          oddKey += 256
        }

        // Even and odd positions use separate running keys; after each XOR the key rotates right
        // by 3 within 8 bits (207 becomes 249) and is mixed with the decoded character, so
        // decoding must run front to back.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 255
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 255
          }
        }

        decodedStrings[index] = String(chars).intern()
      }

      // Non-null here because the branch above fills the slot when it was empty.
      return decodedStrings[index]!!
    }
  }
}
