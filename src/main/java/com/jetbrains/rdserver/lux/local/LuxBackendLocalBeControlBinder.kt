/*
 * Decides which Swing components of a Lux-adapted window are handed over as backend controls, then
 * binds the accepted ones. accept filters by component type and, for editors, by editor kind,
 * window properties, modality and scroll-pane ancestry. bind needs the adapter's session and
 * converts the component with toBeModel in the LUX conversion context. It also holds the
 * component's editors' local painting off for the binding's lifetime and returns the wrapped
 * control with a host component. Log text comes from a string table in the companion object, built
 * once and decoded one slot at a time on first use.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.Component
import java.awt.Dialog
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {

    /**
     * Returns false at the first exclusion that matches: the editor is forbidden by
     * RemoteTransferUIManager, it is a diff editor, its window is a settings host, its window or
     * an owner of it is modal, or it sits under a scroll pane. Only an editor that passes all five
     * checks is accepted.
     */
    private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
        val editor = component.editor

        if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) return false

        if (editor.editorKind == EditorKind.DIFF) return false

        // Comparing with == true means a window that isn't a RootPaneContainer, a missing property
        // or a non-Boolean value all count as "not a settings host", so the editor stays
        // acceptable.
        if ((adapter.window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return false

        // The check follows the owner chain, so an editor in a non-modal window owned by a modal
        // dialog is rejected as well.
        if (isWindowOrItsAncestorModal(adapter.window)) return false

        // editors nested inside a scroll pane are not accepted
        if (isInsideScrollPane(editor.component)) return false

        return true
    }

    /**
     * Consoles are filtered only by the forbidden flag; none of the window or scroll-pane checks
     * applied to editors run here.
     */
    private fun shouldAcceptComponent(component: JComponent): Boolean {
        if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)) return false

        return true
    }

    /**
     * Walks parent links toward the root and reports whether any component on that path is a
     * JScrollPane.
     */
    private fun isInsideScrollPane(component: Component) = TreeTraverse.pathToRoot(component) { it.parent }.any { it is JScrollPane }

    /**
     * Branch order matters: isWellBeControlizable is tested first, so a flagged editor inside a
     * modal dialog is still accepted even though shouldAcceptEditor would reject it. All four
     * accepting branches return the same value and differ only in their filters.
     */
    override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
        return if (RemoteTransferUIManager.isWellBeControlizable(component)) {
            LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
        } else if (component is ConsoleViewImpl &&
            shouldAcceptComponent(component)
        ) {
            LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
        } else if (component is EditorComponentImpl && shouldAcceptEditor(component, adapter)) {
            LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
        } else if (component is JBCefBrowser.MyPanel) {
            LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
        } else {
            // A console or editor that fails its filter lands here, as does every other component
            // type.
            LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
        }
    }

    /**
     * Returns null without converting anything when the adapter has no session, after logging an
     * error that ends with the adapter. Otherwise it converts, suppresses painting and wraps the
     * result, in that order.
     */
    override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.BindingInfo? {
        val session = adapter.session
        if (session == null) {
            logger.error(decryptString(-1265742990 - -13463, 1265742990 - 42978, 92400660700404L.toInt()) + adapter)
            return null
        }

        // The same lifetime is handed to the conversion and to suppressPainting, so both are
        // scoped to the binding and end together.
        val control = component.toBeModel(
            TrackOptions(session = session, conversionContext = BeConversionContext.LUX),
            lifetime
        )

        suppressPainting(component, lifetime)

        // The control is wrapped as LxLocalBeControl. The host component differs from the input
        // only for editors.
        return LuxBackendLocalBinder.BindingInfo(
            localControl = LxLocalBeControl(control),
            hostComponent = getHostComponent(component)
        )
    }

    /**
     * when picks the first matching branch. Because LanguageConsoleImpl is tested before
     * ConsoleViewImpl, a component matching both gets both editor and consoleEditor suppressed,
     * not editor alone.
     */
    private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
        when (component) {
            is EditorComponentImpl -> {
                suppressEditorPainting(component.editor, lifetime)
            }

            is LanguageConsoleImpl -> {
                // Both editors are cast to EditorImpl because suppressEditorPainting takes that
                // type; any other Editor implementation would throw ClassCastException here.
                suppressEditorPainting(component.editor as EditorImpl, lifetime)
                suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
            }

            is ConsoleViewImpl -> {
                suppressEditorPainting(component.editor as EditorImpl, lifetime)
            }
            is JBCefBrowser.MyPanel -> {
                // nothing to suppress
            }
            else -> {
                // Only the well-controlizable branch of accept can bring other types here. Such a
                // component is still converted and bound, but keeps painting locally, and a
                // warning naming it is logged.
                logger.warn(decryptString(-536469510 - 55646, 536469510 + 54493, 95833068739181L.toInt()) + component)
            }
        }
    }

    /**
     * bracketIfAlive runs the first action now only if the lifetime is still alive, and registers
     * the second to run when it terminates. Painting therefore resumes exactly when the binding
     * ends, and never stops for an already-ended lifetime.
     */
    private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
        lifetime.bracketIfAlive({ editor.suppressPainting(true) }, { editor.suppressPainting(false) })
    }

    /**
     * For an editor, the editor's scrollPane is returned instead of its content component. Every
     * other component is its own host.
     */
    private fun getHostComponent(component: JComponent): JComponent {
        return if (component is EditorComponentImpl) {
            component.editor.scrollPane
        } else {
            component
        }
    }

    /**
     * Recursion climbs owner links until a modal Dialog is found or a window has no owner.
     * Example: a frame owns a modal dialog that owns a non-modal dialog. Starting at the non-modal
     * one, the first step fails and its owner returns true.
     */
    private fun isWindowOrItsAncestorModal(window: Window): Boolean {
        if (window is Dialog && window.isModal) {
            return true
        }

        val parent = window.owner

        return if (parent != null) isWindowOrItsAncestorModal(parent) else false
    }

    companion object {
        /**
         * Holds the 15 strings unpacked by init. decryptedStrings has the same size and keeps a
         * null in each slot until decryptString fills it.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // unpacks the encoded string table: two segments of length-prefixed chunks, each xor-masked
        init {
            val strings = arrayOfNulls<String>(15)
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 14
            var offset = -1
            var segmentKey = 84
            var lastSegment = false
            while (true) {
                // offset starts at -1, so the first chunk begins at index 0. After each chunk,
                // offset points at the next chunk's length character, and this increment steps
                // past it.
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each character's mask is picked by its position modulo 7 and combined with
                    // the segment key, so the two segments unpack with different masks.
                    val mask = when (index % 7) {
                        0 -> 125
                        1 -> 119
                        2 -> 73
                        3 -> 12
                        4 -> 42
                        5 -> 92
                        else -> 127
                    }
                    chars[index] = (chars[index].code xor (segmentKey xor mask)).toChar()
                    index++
                } while (index < chars.size)
                // count grows by one per chunk across both segments, so the two segments together
                // may hold at most 15 chunks to fit the array.
                strings[count++] = String(chars).intern()
                offset += chunkLength
                // While data remains, the character at offset is read as the next chunk's length
                // and the loop continues within the same segment.
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                    continue
                }
                // The second pass ends the loop. After the first pass, the state is reset with the
                // second segment's data, its starting chunk length and its key.
                if (lastSegment) break
                data = ""
                dataLength = data.length
                chunkLength = 2
                offset = -1
                segmentKey = 18
                lastSegment = true
            }
            // Raw strings are kept as unpacked; the per-call step in decryptString is applied to
            // each one only when it is first requested.
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(15)
        }

        private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

        // decodes an entry of the string table on first use and caches it
        private fun decryptString(selector: Int, seed: Int, key: Int): String {
            // The slot is selector xor key xor a constant, cut to 16 bits. Callers pass arithmetic
            // expressions that must land on an index below 15, or the array access throws.
            val slot = (selector xor key xor 0x5cfa) and 0xffff
            // Each slot is decoded at most once. Later calls that reach the same slot return the
            // cached string, whatever seed and key they pass.
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The low byte of the string's first character selects a shift from this 256-entry
                // table. That shift is then taken off both starting keys.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 100
                    1 -> 85
                    2 -> 29
                    3 -> 106
                    4 -> 123
                    5 -> 6
                    6 -> 191
                    7 -> 12
                    8 -> 108
                    9 -> 149
                    10 -> 218
                    11 -> 35
                    12 -> 98
                    13 -> 229
                    14 -> 198
                    15 -> 150
                    16 -> 202
                    17 -> 130
                    18 -> 110
                    19 -> 248
                    20 -> 30
                    21 -> 195
                    22 -> 255
                    23 -> 56
                    24 -> 76
                    25 -> 147
                    26 -> 55
                    27 -> 201
                    28 -> 137
                    29 -> 27
                    30 -> 176
                    31 -> 129
                    32 -> 253
                    33 -> 83
                    34 -> 1
                    35 -> 90
                    36 -> 226
                    37 -> 25
                    38 -> 209
                    39 -> 119
                    40 -> 153
                    41 -> 215
                    42 -> 121
                    43 -> 238
                    44 -> 59
                    45 -> 237
                    46 -> 5
                    47 -> 206
                    48 -> 81
                    49 -> 162
                    50 -> 32
                    51 -> 96
                    52 -> 44
                    53 -> 92
                    54 -> 15
                    55 -> 219
                    56 -> 37
                    57 -> 186
                    58 -> 68
                    59 -> 52
                    60 -> 18
                    61 -> 254
                    62 -> 17
                    63 -> 124
                    64 -> 151
                    65 -> 116
                    66 -> 19
                    67 -> 184
                    68 -> 199
                    69 -> 41
                    70 -> 103
                    71 -> 200
                    72 -> 211
                    73 -> 87
                    74 -> 140
                    75 -> 187
                    76 -> 220
                    77 -> 246
                    78 -> 235
                    79 -> 13
                    80 -> 221
                    81 -> 3
                    82 -> 101
                    83 -> 166
                    84 -> 175
                    85 -> 127
                    86 -> 225
                    87 -> 79
                    88 -> 71
                    89 -> 102
                    90 -> 86
                    91 -> 128
                    92 -> 0
                    93 -> 73
                    94 -> 49
                    95 -> 232
                    96 -> 193
                    97 -> 54
                    98 -> 242
                    99 -> 107
                    100 -> 171
                    101 -> 38
                    102 -> 190
                    103 -> 120
                    104 -> 154
                    105 -> 4
                    106 -> 22
                    107 -> 125
                    108 -> 104
                    109 -> 159
                    110 -> 99
                    111 -> 134
                    112 -> 33
                    113 -> 60
                    114 -> 250
                    115 -> 157
                    116 -> 188
                    117 -> 146
                    118 -> 26
                    119 -> 117
                    120 -> 224
                    121 -> 9
                    122 -> 249
                    123 -> 16
                    124 -> 58
                    125 -> 158
                    126 -> 45
                    127 -> 141
                    128 -> 114
                    129 -> 152
                    130 -> 78
                    131 -> 143
                    132 -> 161
                    133 -> 233
                    134 -> 67
                    135 -> 169
                    136 -> 74
                    137 -> 167
                    138 -> 7
                    139 -> 243
                    140 -> 196
                    141 -> 173
                    142 -> 94
                    143 -> 217
                    144 -> 194
                    145 -> 95
                    146 -> 57
                    147 -> 148
                    148 -> 11
                    149 -> 213
                    150 -> 51
                    151 -> 241
                    152 -> 14
                    153 -> 39
                    154 -> 156
                    155 -> 240
                    156 -> 210
                    157 -> 164
                    158 -> 91
                    159 -> 165
                    160 -> 69
                    161 -> 2
                    162 -> 230
                    163 -> 189
                    164 -> 80
                    165 -> 8
                    166 -> 174
                    167 -> 180
                    168 -> 247
                    169 -> 126
                    170 -> 228
                    171 -> 222
                    172 -> 197
                    173 -> 192
                    174 -> 97
                    175 -> 144
                    176 -> 251
                    177 -> 47
                    178 -> 245
                    179 -> 207
                    180 -> 75
                    181 -> 115
                    182 -> 131
                    183 -> 231
                    184 -> 72
                    185 -> 93
                    186 -> 227
                    187 -> 122
                    188 -> 109
                    189 -> 163
                    190 -> 185
                    191 -> 62
                    192 -> 208
                    193 -> 53
                    194 -> 136
                    195 -> 179
                    196 -> 88
                    197 -> 170
                    198 -> 244
                    199 -> 138
                    200 -> 50
                    201 -> 61
                    202 -> 63
                    203 -> 135
                    204 -> 77
                    205 -> 43
                    206 -> 205
                    207 -> 46
                    208 -> 10
                    209 -> 177
                    210 -> 65
                    211 -> 34
                    212 -> 133
                    213 -> 182
                    214 -> 36
                    215 -> 40
                    216 -> 89
                    217 -> 139
                    218 -> 172
                    219 -> 216
                    220 -> 21
                    221 -> 42
                    222 -> 64
                    223 -> 155
                    224 -> 178
                    225 -> 105
                    226 -> 113
                    227 -> 214
                    228 -> 48
                    229 -> 223
                    230 -> 142
                    231 -> 70
                    232 -> 66
                    233 -> 31
                    234 -> 111
                    235 -> 24
                    236 -> 168
                    237 -> 204
                    238 -> 23
                    239 -> 112
                    240 -> 234
                    241 -> 20
                    242 -> 160
                    243 -> 203
                    244 -> 252
                    245 -> 145
                    246 -> 118
                    247 -> 183
                    248 -> 236
                    249 -> 28
                    250 -> 84
                    251 -> 82
                    252 -> 181
                    253 -> 212
                    254 -> 239
                    else -> 132
                }
                // The low byte of seed xor key, minus the shift, starts the key for even
                // positions; the second byte, minus the shift, starts the odd key. A negative
                // result is brought back into 0..255 by adding 256 once: a byte of 10 with shift
                // 100 gives -90, then 166.
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys. After each character is xored,
                // its key is rotated right by 3 within 8 bits and xored with the new character. So
                // each output depends on every earlier character of the same parity.
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        // Example: a key of 1 rotates to 32 (1 ushr 3 is 0, 1 shl 5 is 32) before
                        // being xored with the character just produced.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // The first character, which chose the shift, goes through the loop too and is
                // part of the cached string.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }
}
