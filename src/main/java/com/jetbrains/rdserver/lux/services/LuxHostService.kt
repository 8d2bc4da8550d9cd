/*
 * Moves Swing components into separate host windows, each with an adapter. It keeps a registry of
 * those adapters by integer id and by window, and binds each adapter to the current controller
 * connection when one exists. luxifyComponent is the main path: it puts a placeholder where a
 * parented component was, builds a host dialog or window with a chosen owner, binds its adapter,
 * and undoes all of this when the given lifetime ends. attachConnection binds every registered
 * adapter once a controller arrives, and changes to UI settings or the look and feel re-apply the
 * UI to live adapter windows. Log and error texts come from packed string tables that the
 * companion initializer unpacks; each entry is decoded on first use and then cached.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettingsListener
import com.intellij.idea.AppMode
import com.intellij.openapi.MnemonicHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.view.FontLayoutService
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.openapi.wm.impl.IdeFrameImpl
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ui.components.JBLabel
import com.intellij.util.IJSwingUtilities
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxWindowRef
import com.jetbrains.rd.platform.codeWithMe.lux.LuxImageCache
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.ui.bindable.showingProperty
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxDialogAdapter
import com.jetbrains.rdserver.lux.adapter.LuxFrameAdapter
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import com.jetbrains.rdserver.lux.awt.LuxHostPanelDialog
import com.jetbrains.rdserver.lux.awt.LuxHostPanelWindow
import com.jetbrains.rdserver.lux.awt.LuxWindowWithAdapter
import java.awt.Component
import java.awt.Dialog
import java.awt.Frame
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Application-level service; callers reach it through getInstance. All its state lives in the maps
 * and flags below and is tied to the service lifetime.
 */
@Service
class LuxHostService : LifetimedService() {
    /**
     * Holds the packed string tables and their lookup helpers. They are filled once, when the
     * class is loaded, before any instance exists.
     */
    companion object {
        /**
         * First-stage entries filled by the two unpackStrings calls in init, one entry per slot;
         * decodeString indexes into it.
         */
        private val stringTable: Array<String?>
        /**
         * Second-stage results, filled lazily by decodeEntry; it has the same size as stringTable,
         * so a slot means the same entry in both.
         */
        private val stringCache: Array<String?>
        /**
         * Three-slot table that only decodeCompanionString reads, for the three message pieces in
         * getInstance.
         */
        private val companionStringTable: Array<String?>
        /**
         * Lazy cache of decoded companion entries, one per slot of companionStringTable.
         */
        private val companionStringCache: Array<String?>

        /**
         * Runs before any instance field initializer, so paranoidLogger and the trace calls can
         * decode strings as soon as an instance is built.
         */
        init {
            // string tables are unpacked before anything else in the class uses them
            val strings = arrayOfNulls<String>(51)
            // The first call starts filling at index 0 and returns the next free index; the second
            // call starts there, so both blobs fill one array without overlap.
            val count = unpackStrings("", 16, 66, ::stringMask, strings, 0)
            unpackStrings("", 30, 86, ::stringMask, strings, count)
            stringTable = strings
            stringCache = arrayOfNulls(51)

            val companionStrings = arrayOfNulls<String>(3)
            unpackStrings("", 20, 13, ::companionStringMask, companionStrings, 0)
            companionStringTable = companionStrings
            companionStringCache = arrayOfNulls(3)

            // Only on a remote development host, the current FontLayoutService instance is passed
            // into LuxFontLayoutService and the wrapper is installed in its place. This happens
            // once per class load.
            if (AppMode.isRemoteDevHost()) {
                FontLayoutService.setInstance(LuxFontLayoutService(FontLayoutService.getInstance()))
            }
        }

        /**
         * Fetches the application service for this class. If the lookup returns null, it throws,
         * and the message includes the class name, its class loader and the current client id (or
         * null).
         */
        @JvmStatic
        fun getInstance(): LuxHostService {
            // toInt keeps only the low 32 bits of the literal; the same key is passed to all three
            // message pieces below.
            val key = 108538883068323L.toInt()
            val serviceClass = LuxHostService::class.java
            return ApplicationManager.getApplication().getService(serviceClass)
                ?: throw RuntimeException(decodeCompanionString(-764541651, -764518469, key) + serviceClass.name +
                    decodeCompanionString(-764541652, -764520750, key) + serviceClass.classLoader +
                    decodeCompanionString(-764541649, -764539273, key) + ClientId.currentOrNull + ")")
        }

        // Splits a packed blob into length-prefixed chunks and unmasks each chunk.
        private fun unpackStrings(
            blob: String,
            firstLength: Int,
            seed: Int,
            mask: (Int) -> Int,
            into: Array<String?>,
            start: Int
        ): Int {
            // count is where the next unpacked entry goes; it becomes the return value, so the
            // caller learns how many slots are now used.
            var count = start
            var length = firstLength
            // Starts one before the blob so the pre-increment below lands on index 0 for the first
            // chunk.
            var position = -1
            while (true) {
                // For every chunk after the first, this skips the single length-prefix character
                // read at the bottom of the loop.
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with seed xor mask(j). Because j is the index inside
                    // the chunk, the seven-step mask restarts at every chunk, and applying the
                    // same XOR again gives back the input.
                    chars[j] = (chars[j].code xor (seed xor mask(j))).toChar()
                }
                into[count++] = String(chars).intern()
                // Moves the cursor to the character right after the chunk, which is either past
                // the end or the next chunk's length prefix.
                position += length
                // Stops once the cursor reaches or passes the end. For example, start 0 with three
                // chunks returns 3.
                if (position >= blob.length) {
                    return count
                }
                // The next chunk's length is the char code of the prefix character itself, so one
                // chunk holds at most 65535 characters.
                length = blob[position].code
            }
        }

        /**
         * Seven values that repeat by position modulo 7; unpackStrings passes only indices of 0 or
         * more, so every position hits a listed branch or the else branch.
         */
        private fun stringMask(position: Int): Int = when (position % 7) {
            0 -> 31
            1 -> 2
            2 -> 114
            3 -> 94
            4 -> 115
            5 -> 85
            else -> 42
        }

        /**
         * Same seven-step scheme as stringMask, with its own values, used only for the companion
         * table.
         */
        private fun companionStringMask(position: Int): Int = when (position % 7) {
            0 -> 100
            1 -> 124
            2 -> 106
            3 -> 106
            4 -> 86
            5 -> 30
            else -> 110
        }

        /**
         * The slot is index xor key xor a constant, cut to 16 bits. It must land inside the
         * 51-slot table or the array access throws. The seed for the second stage is seed xor key.
         */
        private fun decodeString(index: Int, seed: Int, key: Int): String =
            decodeEntry(stringTable, stringCache, (index xor key xor 0x6c72) and 0xffff, seed xor key, ::stringSubstitution)

        /**
         * Same slot and seed scheme as decodeString but with its own constant, so the slot must
         * land within the three companion slots.
         */
        private fun decodeCompanionString(index: Int, seed: Int, key: Int): String =
            decodeEntry(
                companionStringTable,
                companionStringCache,
                (index xor key xor 0xffffd48e.toInt()) and 0xffff,
                seed xor key,
                ::companionStringSubstitution
            )

        // Second-stage unmasking of a table entry, cached per slot.
        private fun decodeEntry(
            table: Array<String?>,
            cache: Array<String?>,
            slot: Int,
            seed: Int,
            substitution: (Int) -> Int
        ): String {
            // Decodes only on the first request for a slot; every later request returns the cached
            // string.
            if (cache[slot] == null) {
                // The !! throws if unpackStrings never filled this slot.
                val chars = table[slot]!!.toCharArray()
                // The low byte of the first character goes through the substitution table, and the
                // result is taken off both starting keys.
                val start = substitution(chars[0].code and 0xff)
                // The even-position key comes from the low byte of seed minus that offset, wrapped
                // into 0..255. For example, a low byte of 10 and an offset of 30 give -20, which
                // becomes 236.
                var evenKey = (seed and 0xff) - start
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The odd-position key comes from the second byte of seed, with the same
                // subtraction and wrap-around.
                var oddKey = ((seed and 0xffff) ushr 8) - start
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each have their own key. After each use, a key is rotated
                // right by 3 within 8 bits and XORed with the character just decoded, so
                // characters must be processed in order from index 0. For example, 1 rotates to
                // 32.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Uses the already decoded character, so each following even key depends
                        // on the text decoded so far.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Interned so that repeated lookups of one slot share a single string instance.
                cache[slot] = String(chars).intern()
            }
            return cache[slot]!!
        }

        /**
         * One-to-one byte substitution used for the first character's offset. The caller masks its
         * input to 0..255, so the else branch covers only 255.
         */
        private fun stringSubstitution(value: Int): Int = when (value) {
            0 -> 87
            1 -> 210
            2 -> 146
            3 -> 98
            4 -> 57
            5 -> 45
            6 -> 5
            7 -> 32
            8 -> 166
            9 -> 8
            10 -> 211
            11 -> 52
            12 -> 169
            13 -> 95
            14 -> 136
            15 -> 78
            16 -> 219
            17 -> 34
            18 -> 180
            19 -> 205
            20 -> 142
            21 -> 56
            22 -> 131
            23 -> 27
            24 -> 10
            25 -> 199
            26 -> 137
            27 -> 35
            28 -> 163
            29 -> 248
            30 -> 189
            31 -> 68
            32 -> 47
            33 -> 38
            34 -> 207
            35 -> 112
            36 -> 251
            37 -> 30
            38 -> 106
            39 -> 111
            40 -> 101
            41 -> 85
            42 -> 113
            43 -> 181
            44 -> 184
            45 -> 154
            46 -> 220
            47 -> 58
            48 -> 148
            49 -> 202
            50 -> 64
            51 -> 235
            52 -> 237
            53 -> 62
            54 -> 250
            55 -> 246
            56 -> 72
            57 -> 77
            58 -> 66
            59 -> 23
            60 -> 134
            61 -> 157
            62 -> 128
            63 -> 187
            64 -> 37
            65 -> 122
            66 -> 110
            67 -> 119
            68 -> 109
            69 -> 162
            70 -> 230
            71 -> 238
            72 -> 117
            73 -> 21
            74 -> 153
            75 -> 33
            76 -> 225
            77 -> 28
            78 -> 2
            79 -> 247
            80 -> 99
            81 -> 152
            82 -> 151
            83 -> 121
            84 -> 173
            85 -> 18
            86 -> 83
            87 -> 233
            88 -> 55
            89 -> 198
            90 -> 158
            91 -> 24
            92 -> 65
            93 -> 13
            94 -> 255
            95 -> 94
            96 -> 178
            97 -> 108
            98 -> 124
            99 -> 41
            100 -> 54
            101 -> 82
            102 -> 86
            103 -> 253
            104 -> 4
            105 -> 69
            106 -> 252
            107 -> 206
            108 -> 208
            109 -> 217
            110 -> 97
            111 -> 171
            112 -> 89
            113 -> 60
            114 -> 241
            115 -> 127
            116 -> 100
            117 -> 88
            118 -> 76
            119 -> 1
            120 -> 133
            121 -> 9
            122 -> 191
            123 -> 143
            124 -> 179
            125 -> 51
            126 -> 81
            127 -> 160
            128 -> 174
            129 -> 130
            130 -> 31
            131 -> 120
            132 -> 177
            133 -> 16
            134 -> 228
            135 -> 209
            136 -> 140
            137 -> 20
            138 -> 74
            139 -> 15
            140 -> 91
            141 -> 6
            142 -> 245
            143 -> 73
            144 -> 0
            145 -> 150
            146 -> 188
            147 -> 226
            148 -> 7
            149 -> 222
            150 -> 156
            151 -> 195
            152 -> 224
            153 -> 132
            154 -> 147
            155 -> 3
            156 -> 59
            157 -> 159
            158 -> 182
            159 -> 25
            160 -> 79
            161 -> 29
            162 -> 11
            163 -> 46
            164 -> 92
            165 -> 212
            166 -> 242
            167 -> 71
            168 -> 193
            169 -> 139
            170 -> 185
            171 -> 240
            172 -> 107
            173 -> 138
            174 -> 221
            175 -> 161
            176 -> 61
            177 -> 96
            178 -> 218
            179 -> 229
            180 -> 244
            181 -> 155
            182 -> 44
            183 -> 214
            184 -> 186
            185 -> 176
            186 -> 190
            187 -> 194
            188 -> 114
            189 -> 216
            190 -> 141
            191 -> 14
            192 -> 67
            193 -> 70
            194 -> 22
            195 -> 84
            196 -> 223
            197 -> 168
            198 -> 236
            199 -> 232
            200 -> 145
            201 -> 102
            202 -> 204
            203 -> 183
            204 -> 12
            205 -> 75
            206 -> 80
            207 -> 203
            208 -> 227
            209 -> 129
            210 -> 231
            211 -> 53
            212 -> 201
            213 -> 170
            214 -> 36
            215 -> 165
            216 -> 249
            217 -> 149
            218 -> 103
            219 -> 125
            220 -> 90
            221 -> 40
            222 -> 63
            223 -> 239
            224 -> 19
            225 -> 215
            226 -> 26
            227 -> 50
            228 -> 116
            229 -> 39
            230 -> 243
            231 -> 192
            232 -> 234
            233 -> 172
            234 -> 104
            235 -> 49
            236 -> 175
            237 -> 118
            238 -> 197
            239 -> 196
            240 -> 167
            241 -> 126
            242 -> 200
            243 -> 17
            244 -> 144
            245 -> 93
            246 -> 43
            247 -> 115
            248 -> 48
            249 -> 213
            250 -> 135
            251 -> 105
            252 -> 254
            253 -> 42
            254 -> 164
            else -> 123
        }

        /**
         * Companion counterpart of stringSubstitution; its input is also masked to 0..255, with
         * 255 going to the else branch.
         */
        private fun companionStringSubstitution(value: Int): Int = when (value) {
            0 -> 24
            1 -> 218
            2 -> 64
            3 -> 206
            4 -> 226
            5 -> 81
            6 -> 1
            7 -> 187
            8 -> 3
            9 -> 108
            10 -> 225
            11 -> 7
            12 -> 103
            13 -> 212
            14 -> 224
            15 -> 25
            16 -> 137
            17 -> 127
            18 -> 76
            19 -> 209
            20 -> 141
            21 -> 107
            22 -> 59
            23 -> 58
            24 -> 61
            25 -> 195
            26 -> 170
            27 -> 75
            28 -> 151
            29 -> 219
            30 -> 4
            31 -> 54
            32 -> 172
            33 -> 111
            34 -> 99
            35 -> 166
            36 -> 193
            37 -> 129
            38 -> 139
            39 -> 90
            40 -> 229
            41 -> 109
            42 -> 136
            43 -> 171
            44 -> 215
            45 -> 234
            46 -> 77
            47 -> 162
            48 -> 31
            49 -> 213
            50 -> 87
            51 -> 228
            52 -> 91
            53 -> 231
            54 -> 29
            55 -> 121
            56 -> 124
            57 -> 134
            58 -> 138
            59 -> 131
            60 -> 123
            61 -> 182
            62 -> 74
            63 -> 168
            64 -> 27
            65 -> 153
            66 -> 60
            67 -> 163
            68 -> 130
            69 -> 232
            70 -> 94
            71 -> 202
            72 -> 216
            73 -> 48
            74 -> 80
            75 -> 150
            76 -> 2
            77 -> 233
            78 -> 217
            79 -> 221
            80 -> 192
            81 -> 112
            82 -> 70
            83 -> 113
            84 -> 34
            85 -> 120
            86 -> 251
            87 -> 73
            88 -> 12
            89 -> 79
            90 -> 47
            91 -> 69
            92 -> 140
            93 -> 14
            94 -> 106
            95 -> 236
            96 -> 45
            97 -> 26
            98 -> 117
            99 -> 17
            100 -> 249
            101 -> 220
            102 -> 110
            103 -> 207
            104 -> 174
            105 -> 142
            106 -> 128
            107 -> 84
            108 -> 10
            109 -> 241
            110 -> 11
            111 -> 254
            112 -> 82
            113 -> 104
            114 -> 201
            115 -> 72
            116 -> 156
            117 -> 32
            118 -> 132
            119 -> 93
            120 -> 16
            121 -> 240
            122 -> 145
            123 -> 239
            124 -> 255
            125 -> 65
            126 -> 20
            127 -> 122
            128 -> 237
            129 -> 67
            130 -> 164
            131 -> 35
            132 -> 198
            133 -> 235
            134 -> 205
            135 -> 66
            136 -> 18
            137 -> 189
            138 -> 227
            139 -> 21
            140 -> 160
            141 -> 146
            142 -> 50
            143 -> 100
            144 -> 115
            145 -> 5
            146 -> 116
            147 -> 177
            148 -> 95
            149 -> 250
            150 -> 143
            151 -> 40
            152 -> 98
            153 -> 96
            154 -> 51
            155 -> 243
            156 -> 244
            157 -> 197
            158 -> 199
            159 -> 43
            160 -> 83
            161 -> 33
            162 -> 165
            163 -> 238
            164 -> 155
            165 -> 39
            166 -> 246
            167 -> 181
            168 -> 180
            169 -> 169
            170 -> 186
            171 -> 200
            172 -> 194
            173 -> 23
            174 -> 68
            175 -> 247
            176 -> 86
            177 -> 191
            178 -> 15
            179 -> 222
            180 -> 119
            181 -> 88
            182 -> 157
            183 -> 36
            184 -> 203
            185 -> 183
            186 -> 13
            187 -> 211
            188 -> 184
            189 -> 6
            190 -> 242
            191 -> 167
            192 -> 253
            193 -> 185
            194 -> 126
            195 -> 152
            196 -> 133
            197 -> 161
            198 -> 102
            199 -> 125
            200 -> 92
            201 -> 101
            202 -> 46
            203 -> 248
            204 -> 154
            205 -> 173
            206 -> 179
            207 -> 0
            208 -> 208
            209 -> 245
            210 -> 49
            211 -> 158
            212 -> 62
            213 -> 57
            214 -> 55
            215 -> 37
            216 -> 52
            217 -> 44
            218 -> 178
            219 -> 85
            220 -> 89
            221 -> 190
            222 -> 149
            223 -> 204
            224 -> 30
            225 -> 176
            226 -> 230
            227 -> 105
            228 -> 114
            229 -> 19
            230 -> 41
            231 -> 252
            232 -> 42
            233 -> 38
            234 -> 144
            235 -> 148
            236 -> 28
            237 -> 210
            238 -> 8
            239 -> 78
            240 -> 22
            241 -> 175
            242 -> 223
            243 -> 135
            244 -> 214
            245 -> 53
            246 -> 9
            247 -> 97
            248 -> 63
            249 -> 147
            250 -> 188
            251 -> 71
            252 -> 118
            253 -> 159
            254 -> 196
            else -> 56
        }
    }

    /**
     * Ordinary category logger used for all trace and error output here.
     */
    private val logger: Logger = Logger.getInstance(LuxHostService::class.java)
    /**
     * A separate category whose name is a decoded prefix plus the class name, so its trace level
     * can be turned on alone. When on, luxifyComponent and bindIfPossible log a Throwable, which
     * gives a caller stack for each call.
     */
    private val paranoidLogger = Logger.getInstance(
        decodeString(-505496393, 505492696, 51504742322372L.toInt()) + LuxHostService::class.java.name
    )
    /**
     * Adapters by the id that register hands out; getAdapter, mainWindow, currentModalWindow and
     * the binding loops read it.
     */
    private val adapters = HashMap<Int, LuxComponentAdapter>()
    /**
     * The same adapters keyed by their AWT window, for getAdapterByWindow and wrapWindowToLxRef.
     */
    private val windowToAdapter = HashMap<Window, LuxComponentAdapter>()
    /**
     * Backend side of the image cache; its removal callback is forwarded to every adapter in init.
     */
    val imageCache = LuxImageCache.Backend()
    /**
     * Weak set, so marking a window here does not keep it from being garbage collected;
     * shouldBindAdapter reads it.
     */
    private val ignoredWindows: MutableSet<Window> = ContainerUtil.createWeakSet()

    /**
     * Every subscription here uses the service lifetime, so each one ends when the service is
     * disposed.
     */
    init {
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-505496398, -505504336, 51504742322372L.toInt()))
        }

        // update UI when options are changed
        ApplicationManager.getApplication().messageBus.subscribe(lifetime, UISettingsListener.TOPIC, UISettingsListener {
            // A UI settings change and a look-and-feel change both lead to the same refresh of all
            // lux windows.
            updateUIForLuxComponents()
        })
        ApplicationManager.getApplication().messageBus.subscribe(lifetime, LafManagerListener.TOPIC, LafManagerListener {
            updateUIForLuxComponents()
        })
        // Removal can be reported off the event thread, so the loop over adapters is moved onto
        // the EDT. Any modality is allowed so it still runs while a modal dialog is open.
        imageCache.onItemsRemoved { items ->
            lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                for (adapter in adapters.values) {
                    adapter.imagesRemoved(items)
                }
            }
        }
    }

    /**
     * Set by postponeWelcomeFrameShowing and never cleared here, so every later
     * showWelcomeFrameIfPostponed call goes on to WelcomeFrame.showIfNoProjectOpened.
     */
    private var welcomeFramePostponed = false

    fun postponeWelcomeFrameShowing() {
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-1040591037, 1040600733, 59930933050168L.toInt()))
        }
        welcomeFramePostponed = true
    }

    /**
     * Called from attachConnection, so the welcome frame appears only once a controller connects.
     */
    fun showWelcomeFrameIfPostponed() {
        if (!welcomeFramePostponed) return
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-1250048572, 1250060348, 92641194518972L.toInt()))
        }
        WelcomeFrame.showIfNoProjectOpened()
    }

    /**
     * A getter with no backing field that returns the LifetimedService lifetime, which lets the
     * init block above use it before this declaration.
     */
    val lifetime: Lifetime get() = serviceLifetime

    /**
     * Accepts only controller connections; any other connection is logged as an error and ignored.
     * Binding uses LuxHostConnection.controllerInstance rather than this argument, so that field
     * must already refer to the controller for adapters to bind.
     */
    internal fun attachConnection(connection: LuxHostConnection) {
        val key = 15722939913536L.toInt()
        if (!connection.isControllerConnection) {
            logger.error(decodeString(-935331522, 935353105, key))
            return
        }

        showWelcomeFrameIfPostponed()

        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-935331521, -935346175, key) + connection)
        }
        // Binds the adapters that were registered while no controller existed; bindIfPossible
        // still skips IdeFrameImpl windows and ignored windows.
        for (adapter in adapters.values) {
            bindIfPossible(adapter)
        }
    }

    // re-applies the current look and feel to every live lux window
    private fun updateUIForLuxComponents() {
        val key = 83154741465497L.toInt()
        val controllerInstance = LuxHostConnection.controllerInstance
        if (controllerInstance == null) {
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(-120324636, 120325444, key))
            }
            return
        }
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-120324613, -120356367, key))
        }
        ClientId.withExplicitClientId(controllerInstance.session.clientId) {
            // Loops over a copy, so adapters added or removed during updateComponentTreeUI cannot
            // break the loop; adapters whose lifetime has ended are skipped.
            for (adapter in adapters.values.toList()) {
                if (adapter.lifetime.isAlive) {
                    IJSwingUtilities.updateComponentTreeUI(adapter.window)
                }
            }
        }
    }

    /**
     * IdeFrameImpl windows are never bound, and neither are windows passed to doNotLuxifyWindow;
     * every other adapter can be bound.
     */
    private fun shouldBindAdapter(adapter: LuxComponentAdapter): Boolean {
        val window = adapter.window
        if (window is IdeFrameImpl) {
            return false
        }
        return !ignoredWindows.contains(window)
    }

    /**
     * Affects only later bindIfPossible calls; an adapter that is already bound is not unbound by
     * this.
     */
    fun doNotLuxifyWindow(window: Window) {
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(959021818, -959038055, 8131332140698L.toInt()) + window)
        }
        ignoredWindows.add(window)
    }

    /**
     * Moves component into a new host window for the given lifetime and returns the host's
     * adapter. fosterParent defaults to the component's current parent, and explicitOwner takes
     * priority over any owner found from the component. trackVisibility mirrors the placeholder's
     * showing state onto the host, and useDialogHost chooses a dialog host over a plain window
     * host.
     */
    fun luxifyComponent(
        lifetime: Lifetime,
        component: Component,
        fosterParent: Component? = null,
        explicitOwner: Window? = null,
        trackVisibility: Boolean = false,
        useDialogHost: Boolean = true,
        layoutSource: LuxLayoutSource = LuxLayoutSource.Frontend
    ): LuxPanelAdapter {
        val key = 101245697101081L.toInt()
        // A dead lifetime is logged as an error but not rejected; the method carries on.
        if (lifetime.isNotAlive) {
            logger.error(decodeString(433054077, -433044267, key))
        }
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(433054076, -433058583, key) + component)
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }

        // Read before substituteComponent, which takes the component out of this parent.
        val realParent = component.parent

        // Only a component that has a parent gets a placeholder; a detached component has no place
        // that needs filling.
        val substituted: Component? =
            if (realParent != null)
                substituteComponent(lifetime, component)
            else
                null

        MnemonicHelper.init(component)

        // Taken from the original parent rather than the component, because the component has
        // already been moved out of that window's tree by the placeholder swap.
        val currentOwner = if (realParent != null) SwingUtilities.windowForComponent(realParent) else null
        // Reports, but does not stop, a component whose current window is already a lux host
        // window.
        logger.assertTrue(currentOwner !is LuxWindowWithAdapter, decodeString(433054067, 433039858, key))

        // Owner priority is the explicit owner, then the original parent's window, then the last
        // Dialog among the current modal entities, and otherwise null.
        val effectiveOwner: Window? = explicitOwner ?: currentOwner ?: LaterInvocator.getCurrentModalEntities().filterIsInstance<Dialog>().lastOrNull()

        // A dialog host needs a Frame or Dialog owner. Any other Window type, or no owner at all,
        // falls back to the visible frame; for example, a plain Window owner ends in
        // fallbackParentWindow.
        val hostWindow = if (useDialogHost) {
            val dialogOwner = when (effectiveOwner) {
                null -> null
                is Frame -> effectiveOwner
                is Dialog -> effectiveOwner
                else -> null
            } ?: fallbackParentWindow()
            LuxHostPanelDialog(lifetime, dialogOwner, component, realParent, layoutSource)
        } else {
            // A plain window host takes any Window as owner, so only a missing owner falls back.
            val windowOwner = effectiveOwner ?: fallbackParentWindow()
            LuxHostPanelWindow(lifetime, windowOwner, component, realParent, layoutSource)
        }

        if (logger.isTraceEnabled) {
            val actualCurrentOwner = hostWindow.parent
            logger.trace(decodeString(433054065, 433031705, key) + hostWindow + decodeString(433054064, 433051403, key) +
                explicitOwner + decodeString(433054071, -433049244, key) + actualCurrentOwner)
        }

        // Binds at once if a controller exists; otherwise the adapter waits for attachConnection.
        bindIfPossible(hostWindow.adapter)

        // The host window is given the explicit foster parent or, by default, the original parent,
        // so parent lookups from the host reach that component.
        val foster = fosterParent ?: realParent
        UIUtil.setFosterParent(hostWindow, foster)

        // Teardown order: clear the foster link, dispose the host window, then take a component
        // that never had a parent out of the host.
        lifetime.onTerminationIfAlive {
            val terminationKey = 103619306592351L.toInt()
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(-1074367484, -1074375562, terminationKey) + hostWindow +
                    decodeString(-1074367481, 1074383619, terminationKey) + component)
            }
            UIUtil.setFosterParent(hostWindow, null)
            hostWindow.dispose()
            // a component that had a parent is put back by the placeholder's undo action
            if (realParent == null && SwingUtilities.isDescendingFrom(component, hostWindow)) {
                component.parent.remove(component)
            }
        }

        // Without a placeholder there is nothing whose visibility could be followed, so
        // trackVisibility is ignored for detached components.
        if (trackVisibility && substituted != null) {
            substituted.showingProperty().advise(lifetime) { showing ->
                val visibilityKey = 5427233975363L.toInt()
                if (logger.isTraceEnabled) {
                    val stateText = if (!showing) decodeString(-1604714470, 1604689384, visibilityKey) else ""
                    logger.trace(decodeString(-1604714467, 1604708263, visibilityKey) + component +
                        decodeString(-1604714468, 1604694518, visibilityKey) + stateText +
                        decodeString(-1604714465, -1604696133, visibilityKey))
                }
                // The host's content is shown only while the placeholder is showing in the
                // original place.
                hostWindow.contentPane.isVisible = showing
            }
        }

        return hostWindow.adapter
    }

    /**
     * Used whenever no suitable owner is found; it returns whatever visible frame WindowManagerEx
     * reports.
     */
    private fun fallbackParentWindow(): JFrame {
        return WindowManagerEx.getInstanceEx().findVisibleFrame()
    }

    /**
     * Returns the placeholder. The first block of the bracket swaps it in now and marks both
     * components with client properties. The second block, run when the lifetime ends, takes the
     * component out of wherever it is and puts it back only if the placeholder still sits in the
     * original parent.
     */
    private fun substituteComponent(
        lifetime: Lifetime,
        component: Component,
    ) : Component {
        // replace the component by placeholder component

        val placeholder = generatePlaceholder(component)

        // applied while the lifetime is alive, undone on its termination
        val parent = component.parent
        lifetime.bracketIfAlive({
            val key = 81140850785279L.toInt()
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(328603554, 328604964, key) + component)
            }
            (component as? JComponent)?.putClientProperty(decodeString(328603581, -328617924, key), true)

            placeholder.putClientProperty(decodeString(328603580, -328629047, key), true)

            parent.remove(component)
            parent.add(placeholder)
        }, {
            // The undo runs under the local client id rather than the caller's.
            ClientId.withExplicitClientId(ClientId.localId) {
                val key = 37127130347146L.toInt()
                if (logger.isTraceEnabled) {
                    logger.trace(decodeString(1433017034, -1433034109, key) + component)
                }
                // Removes the component from its current parent, which by now is usually inside
                // the host window.
                component.parent?.remove(component)
                // If something else has already moved the placeholder, the component is not
                // re-added and stays detached.
                if (placeholder.parent == parent) {
                    parent.remove(placeholder)
                    parent.add(component)
                }
                (component as? JComponent)?.putClientProperty(decodeString(1433017033, -1433040452, key), null)

                placeholder.putClientProperty(decodeString(1433017033, -1433040452, key), null)
            }
        })
        return placeholder
    }

    /**
     * Builds a panel with a centered message label from the bundle. It copies the component's
     * bounds and background so the placeholder covers the same area.
     */
    private fun generatePlaceholder(component: Component): JComponent {
        val text = JBLabel(SplitBackendBundle.message(decodeString(-801206005, 801205234, 6918391135588L.toInt())))
        text.horizontalAlignment = SwingConstants.CENTER
        val panel = JBUI.Panels.simplePanel(text)
        panel.bounds = component.bounds
        panel.background = component.background
        return panel
    }

    /**
     * Grows by one for each register call and is never reset, so ids are not reused during the
     * service lifetime.
     */
    private var componentCounter = 0

    /**
     * Hands out the next id, starting at 0, and records the adapter in both maps for the given
     * lifetime.
     */
    fun register(lifetime: Lifetime, adapter: LuxComponentAdapter) : Int {
        val id = componentCounter++
        adapters.addUnique(lifetime, id, adapter)
        windowToAdapter.addUnique(lifetime, adapter.window, adapter)
        return id
    }

    /**
     * When no controller exists, the adapter stays unbound and the skip is only traced;
     * attachConnection binds it later.
     */
    fun bindIfPossible(adapter: LuxComponentAdapter) {
        if (shouldBindAdapter(adapter)) {
            val controllerInstance = LuxHostConnection.controllerInstance
            if (controllerInstance != null) {
                adapter.bindTo(controllerInstance)
            } else {
                val key = 94863012384694L.toInt()
                if (logger.isTraceEnabled)
                    logger.trace(decodeString(69706726, 69718210, key) + adapter + decodeString(69706727, -69726979, key))
                if (paranoidLogger.isTraceEnabled) {
                    paranoidLogger.trace(Throwable())
                }
            }
        }
    }

    /**
     * Finds only windows recorded through register; any other window gives null.
     */
    fun getAdapterByWindow(window: Window?): LuxComponentAdapter? {
        return windowToAdapter[window]
    }

    /**
     * Checks run in order. A null window gives null, and an IdeFrame gives an IDE frame reference
     * even if it has an adapter. A registered window gives a lux reference with its luxId, and any
     * other window, Frame or not, gives a non-lux reference.
     */
    fun wrapWindowToLxRef(window: Window?): LxWindowRef? {
        val luxAdapter = windowToAdapter[window]
        if (window == null) return null
        return when {
            window is IdeFrame -> LxIdeFrameRef()
            luxAdapter != null -> LxLuxWindowRef(luxAdapter.luxId)
            window is Frame -> LxNonLuxWindowRef()
            else -> LxNonLuxWindowRef()
        }
    }

    /**
     * Returns the adapter registered under this id, or null if none is registered under it.
     */
    fun getAdapter(id: Int): LuxComponentAdapter? {
        return adapters[id]
    }

    /**
     * The first frame adapter whose window is an IdeFrameImpl, or null; such windows are
     * registered even though they are never bound.
     */
    val mainWindow get() = adapters.values.filterIsInstance<LuxFrameAdapter>().find { it.window is IdeFrameImpl }

    /**
     * The first modal dialog adapter in HashMap order over ids, or null if no registered dialog
     * adapter is modal.
     */
    val currentModalWindow get() = adapters.values.filterIsInstance<LuxDialogAdapter>().firstOrNull { it.isModal }
}
