/*
 * Polls an adapter for stalled output. The check fires when the adapter is bound, has collected
 * draw operations, and has not been flushed for longer than a configured interval. On a stall it
 * reads repaint and window rendering state through reflection, may log it, may apply recovery
 * steps, and may force a flush. notifyFlush resets the stall clock, and inspect reschedules itself
 * until the alarm is disposed. Settings and string literals come from a companion that fills and
 * caches string slots before any setting is read.
 */
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * The Alarm is parented to the adapter's disposable, so pending requests stop with it, and inspect
 * stops rescheduling once isDisposed turns true.
 */
internal class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) : Alarm(adapter.disposable) {
    /**
     * Starts at construction time, so the first inspection measures from creation if no flush has
     * been reported yet.
     */
    private var lastFlushTime: Instant = Instant.now()

    init {
        // Only this block and inspect call schedule, so with the setting off no inspection ever
        // runs for this alarm.
        if (flushAwareEnabled) {
            schedule(flushAwareFirstFlushDelayMs)
        }
    }

    /**
     * Inspect compares the current time against this timestamp, so each call pushes the next
     * possible stall report back by a full interval.
     */
    fun notifyFlush() {
        lastFlushTime = Instant.now()
    }

    @Suppress("UNCHECKED_CAST")
    private fun inspect() {
        val decodeKey = 33794692946441L
        // For example, if the last flush was 250 ms ago and the interval is the default 100, then
        // 250 > 100 and a stall is considered; the comparison is strict, so exactly 100 does not
        // count.
        val timeDiff = Instant.now().toEpochMilli() - lastFlushTime.toEpochMilli()
        val drawCalls = adapter.drawOperationsCollected()

        if (adapter.isBound && drawCalls > 0 && timeDiff > flushAwareIntervalMs) {
            val window = adapter.window
            val root = (window as RootPaneContainer).rootPane
            // The !! turns a missing repaint manager into an exception thrown out of inspect.
            val repaintManager = RepaintManager.currentManager(window)!!

            val managerPropertyName = decodeString(-1890266446, -1890261648, decodeKey.toInt())
            // The property is looked up by a computed name on the manager's runtime Kotlin class;
            // if it is not found, the !! below throws.
            val managerProperty =
                repaintManager::class.memberProperties.find { it.name == managerPropertyName } as? KProperty1<Any, *>
            managerProperty?.isAccessible = true
            // Only the simple class name is kept, e.g. "a.b.Foo" gives "Foo", and the recovery
            // step compares it against an expected name.
            val managerValueName = managerProperty?.get(repaintManager)!!.javaClass.name.split(".").last()
            val bufferStrategy = window.bufferStrategy
            val vsync = SwingUtilities3.isVsyncRequested(window)

            // Null when the root pane is null, the property is not found, or its value is not a
            // Boolean; recovery acts only on an explicit false.
            val rootPaneFlag: Boolean? = root?.let {
                val propertyName = decodeString(-1890266444, -1890267376, decodeKey.toInt())
                val prop =
                    it::class.memberProperties.find { p -> p.name == propertyName } as? KProperty1<Any, *>
                prop?.isAccessible = true
                prop?.get(it) as? Boolean
            }

            if (flushAwareInformEnabled) {
                // The extra note is added to the message only when forced flushing is on, so the
                // warning reflects whether a flush will follow.
                val forceFlushNote =
                    if (flushAwareForceFlush) decodeString(-1890266443, -1890266389, decodeKey.toInt()) else ""
                // The message joins computed text fragments with the measured values, and
                // trimIndent applies to the whole joined string.
                logger.warn(
                    (decodeString(-1890266442, -1890270034, decodeKey.toInt()) + timeDiff +
                        decodeString(-1890266441, -1890278428, decodeKey.toInt()) + drawCalls +
                        decodeString(-1890266440, -1890264498, decodeKey.toInt()) + forceFlushNote +
                        decodeString(-1890266439, 1890256398, decodeKey.toInt()) + managerValueName +
                        decodeString(-1890266438, -1890275726, decodeKey.toInt()) + bufferStrategy +
                        decodeString(-1890266437, -1890271186, decodeKey.toInt()) + vsync +
                        decodeString(-1890266436, -1890279136, decodeKey.toInt()) + rootPaneFlag +
                        decodeString(-1890266435, -1890267826, decodeKey.toInt())).trimIndent()
                )
            }

            // Recovery runs in a fixed order: repaint manager field, buffer strategy, vsync, root
            // pane field. Each step logs before its check, so the log shows which checks ran even
            // when nothing changed.
            if (flushAwareAutoRecovery) {
                logger.info(decodeString(-1890266434, -1890286119, decodeKey.toInt()))
                logger.info(decodeString(-1890266433, 1890265140, decodeKey.toInt()))
                // Replacement happens only when the current value's simple class name differs from
                // the expected one, so a second stall does not replace it again.
                if (managerValueName != decodeString(-1890266464, -1890276714, decodeKey.toInt())) {
                    logger.info(decodeString(-1890266463, -1890269040, decodeKey.toInt()))
                    // A class is loaded by a computed name and its no-arg declared constructor is
                    // obtained. Two reflectively resolved methods are then called on that
                    // constructor, the first with true and the second with an empty argument
                    // array. The second call's result is stored into a repaint manager field.
                    val constructor =
                        Class.forName(decodeString(-1890266462, 1890265546, decodeKey.toInt())).getDeclaredConstructor()
                    invokeUnwrapped(
                        ReflectiveCalls.resolveMethod(1837814873477768122L, decodeKey),
                        constructor,
                        ReflectiveCalls.packArguments(true)
                    )
                    val replacement = invokeUnwrapped(
                        ReflectiveCalls.resolveMethod(1746279464289181985L, decodeKey),
                        constructor,
                        ReflectiveCalls.packArguments(emptyArray<Any?>())
                    )
                    setField(repaintManager, decodeString(-1890266461, 1890256726, decodeKey.toInt()), replacement)
                }
                logger.info(decodeString(-1890266460, -1890257724, decodeKey.toInt()))
                if (bufferStrategy == null) {
                    logger.info(decodeString(-1890266459, -1890266462, decodeKey.toInt()))
                    // A buffer strategy with two buffers is created only when the window has none.
                    window.createBufferStrategy(2)
                }
                logger.info(decodeString(-1890266458, 1890258565, decodeKey.toInt()))
                if (!vsync) {
                    logger.info(decodeString(-1890266457, -1890259527, decodeKey.toInt()))
                    // Vsync is requested for the window only when it was not already requested.
                    SwingUtilities3.setVsyncRequested(window, true)
                }
                logger.info(decodeString(-1890266456, 1890255899, decodeKey.toInt()))
                if (rootPaneFlag == false) {
                    logger.info(decodeString(-1890266455, -1890261766, decodeKey.toInt()))
                    // The root pane cannot be null here: rootPaneFlag is false only when the let
                    // block above ran on a non-null root.
                    setField(root, decodeString(-1890266454, -1890273331, decodeKey.toInt()), true)
                }
            }

            if (flushAwareForceFlush) {
                // Forcing a flush does not depend on recovery being enabled; it runs for every
                // detected stall when the setting is on.
                adapter.flush()
            }
        }

        // Rescheduling happens whether or not a stall was found, so polling continues every
        // interval until disposal.
        if (!isDisposed) {
            schedule(flushAwareIntervalMs)
        }
    }

    private fun schedule(delayMillis: Int) {
        // ModalityState.any() lets the request run even while a modal dialog is showing.
        this.addRequest({ inspect() }, delayMillis, ModalityState.any())
    }

    companion object {
        private val logger: Logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        private const val ENCODED_LONG: Long = 15460089675840
        /**
         * Both arrays have 40 slots. The init block below fills the first, and decodeString fills
         * the second lazily, one slot at a time.
         */
        private val encodedStrings: Array<String?> = arrayOfNulls(40)
        private val decodedStrings: Array<String?> = arrayOfNulls(40)

        // Splits the masked blobs into length-prefixed chunks and unmasks each one into encodedStrings
        init {
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 7
            var pos = -1
            var mask = 123
            var lastBlob = false
            // Each pass unmasks one chunk. pos starts at -1 and is incremented first, so the first
            // chunk begins at index 0.
            while (true) {
                pos++
                val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                for (idx in chars.indices) {
                    // The salt cycles through seven values by index mod 7, and each character is
                    // XORed with mask xor salt.
                    val salt = when (idx % 7) {
                        0 -> 119
                        1 -> 57
                        2 -> 94
                        3 -> 56
                        4 -> 76
                        5 -> 119
                        else -> 3
                    }
                    chars[idx] = (chars[idx].code xor (mask xor salt)).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                // After a chunk, the character at pos holds the next chunk's length. For example,
                // the first chunk of 7 covers 0..6, pos becomes 7, and the next pass reads from 8.
                pos += chunkLength
                if (pos < blobLength) {
                    chunkLength = blob[pos].code
                    continue
                }
                // The lastBlob flag makes the loop stop after the second blob is used up, rather
                // than switching blobs again.
                if (lastBlob) {
                    break
                }
                // The second blob starts with its own first chunk length of 25 and mask of 7.
                blob = ""
                blobLength = blob.length
                chunkLength = 25
                pos = -1
                mask = 7
                lastBlob = true
            }
        }

        /**
         * The table is indexed by the low byte of a slot's first character, and the value found is
         * subtracted from both keys in decodeString. It is declared before the first decodeString
         * call below, so it is set by the time the setting initializers run in textual order.
         */
        private val decodeTable = intArrayOf(
            234,
            5,
            139,
            88,
            8,
            214,
            223,
            44,
            112,
            98,
            210,
            197,
            165,
            246,
            146,
            86,
            153,
            45,
            1,
            91,
            235,
            163,
            158,
            201,
            9,
            59,
            105,
            182,
            171,
            96,
            176,
            39,
            109,
            103,
            237,
            205,
            77,
            150,
            219,
            225,
            212,
            231,
            124,
            243,
            240,
            89,
            152,
            106,
            134,
            220,
            101,
            93,
            20,
            129,
            36,
            245,
            50,
            226,
            85,
            227,
            211,
            60,
            43,
            126,
            22,
            47,
            33,
            15,
            52,
            254,
            193,
            221,
            186,
            250,
            162,
            32,
            70,
            238,
            110,
            54,
            61,
            53,
            187,
            78,
            80,
            141,
            25,
            138,
            74,
            130,
            148,
            35,
            67,
            119,
            169,
            144,
            209,
            97,
            99,
            64,
            166,
            2,
            159,
            79,
            229,
            19,
            24,
            180,
            102,
            253,
            57,
            118,
            28,
            72,
            208,
            65,
            199,
            40,
            167,
            140,
            164,
            230,
            185,
            115,
            172,
            206,
            18,
            203,
            147,
            107,
            42,
            198,
            117,
            87,
            136,
            161,
            232,
            239,
            248,
            145,
            116,
            213,
            160,
            41,
            122,
            179,
            170,
            157,
            192,
            133,
            114,
            195,
            244,
            95,
            82,
            81,
            242,
            241,
            30,
            10,
            14,
            218,
            49,
            7,
            190,
            73,
            56,
            113,
            174,
            143,
            216,
            38,
            128,
            178,
            156,
            6,
            251,
            236,
            69,
            3,
            149,
            184,
            142,
            121,
            58,
            131,
            76,
            173,
            233,
            94,
            200,
            63,
            207,
            27,
            189,
            183,
            75,
            215,
            123,
            204,
            12,
            196,
            111,
            37,
            125,
            175,
            90,
            202,
            191,
            0,
            83,
            135,
            168,
            108,
            68,
            120,
            11,
            51,
            62,
            155,
            132,
            194,
            17,
            26,
            228,
            31,
            249,
            177,
            71,
            46,
            16,
            29,
            181,
            255,
            224,
            4,
            104,
            252,
            23,
            66,
            127,
            154,
            55,
            247,
            100,
            151,
            92,
            137,
            21,
            188,
            34,
            222,
            13,
            48,
            84,
            217
        )

        // Decodes and caches the string at the slot selected by k1 and k3, keyed by k2 and k3
        private fun decodeString(k1: Int, k2: Int, k3: Int): String {
            // The slot index is the low 16 bits of k1 xor k3 xor a fixed constant; the !! below
            // throws if that slot was not filled.
            val j = (k1 xor k3 xor 0xffffc8b9.toInt()) and 0xffff
            if (decodedStrings[j] == null) {
                val cArray = encodedStrings[j]!!.toCharArray()
                val first = decodeTable[cArray[0].toInt() and 0xff]
                // Key1 comes from the low byte and key2 from the high byte of (k2 xor k3), each
                // minus the table value and wrapped into 0..255. For example, a low byte of 10
                // with a table value of 30 gives -20, which becomes 236.
                var key1 = (((k2 xor k3).toUShort().toInt() and 0xff) - first).let {
                    if (it < 0) it + 256 else it
                }
                var key2 = ((((k2 xor k3).toUShort().toInt() and 0xffff) ushr 8) - first).let {
                    if (it < 0) it + 256 else it
                }
                // Even indices use key1 and odd indices use key2. After each character, that key
                // is rotated right by three bits within a byte and XORed with the output
                // character, so every later character depends on the earlier output.
                cArray.forEachIndexed { idx, char ->
                    cArray[idx] = if (idx % 2 == 0) {
                        (char.toInt() xor key1).toChar().also {
                            key1 =
                                ((key1 ushr 3) or (key1 shl 5)) xor it.toInt() and 255
                        }
                    } else {
                        (char.toInt() xor key2).toChar().also {
                            key2 =
                                ((key2 ushr 3) or (key2 shl 5)) xor it.toInt() and 255
                        }
                    }
                }
                // Each slot is computed once; later calls return the cached interned string
                // without redoing the work.
                decodedStrings[j] = String(cArray).intern()
            }
            return decodedStrings[j]!!
        }

        // Calls a reflectively resolved method and rethrows whatever the target threw
        private fun invokeUnwrapped(method: Method, receiver: Any?, args: Array<out Any?>): Any? =
            try {
                method.invoke(receiver, *args)
            } catch (e: InvocationTargetException) {
                // Unwrapping makes callers see the exception the target itself threw; other
                // reflection exceptions propagate unchanged.
                throw e.targetException
            }

        private val FLUSH_AWARE_ENABLED_KEY: String =
            decodeString(1792575707, -1792586264, ENCODED_LONG.toInt())
        private val FLUSH_AWARE_INFORM_KEY: String =
            decodeString(1792575706, 1792574828, ENCODED_LONG.toInt())
        private val FLUSH_AWARE_INTERVAL_KEY: String =
            decodeString(1792575709, -1792596505, ENCODED_LONG.toInt())
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY: String =
            decodeString(1792575708, 1792593970, ENCODED_LONG.toInt())
        private val FLUSH_AWARE_FORCE_FLUSH_KEY: String =
            decodeString(1792575711, -1792579749, ENCODED_LONG.toInt())
        private val FLUSH_AWARE_AUTO_RECOVERY: String =
            decodeString(1792575710, -1792575786, ENCODED_LONG.toInt())

        /**
         * Each setting calls the same resolved static method with a null receiver and one computed
         * string. A null result falls back to the default. toBoolean treats only "true", ignoring
         * case, as true, so "yes" gives false.
         */
        private val flushAwareEnabled: Boolean =
            (invokeUnwrapped(
                ReflectiveCalls.resolveMethod(4737290474512173028L, ENCODED_LONG),
                null,
                ReflectiveCalls.packArguments(decodeString(1792575714, -1792584862, ENCODED_LONG.toInt()))
            ) as String?)
                ?.toBoolean()
                ?: true

        private val flushAwareInformEnabled: Boolean =
            (invokeUnwrapped(
                ReflectiveCalls.resolveMethod(4737290474512173028L, ENCODED_LONG),
                null,
                ReflectiveCalls.packArguments(decodeString(1792575717, 1792586588, ENCODED_LONG.toInt()))
            ) as String?)
                ?.toBoolean()
                ?: true

        /**
         * A non-numeric value falls back to 100, e.g. "abc" gives 100 while "250" gives 250. The
         * same value sets both the stall threshold and the polling period.
         */
        private val flushAwareIntervalMs: Int =
            (invokeUnwrapped(
                ReflectiveCalls.resolveMethod(4737290474512173028L, ENCODED_LONG),
                null,
                ReflectiveCalls.packArguments(decodeString(1792575716, -1792602757, ENCODED_LONG.toInt()))
            ) as String?)
                ?.toIntOrNull()
                ?: 100

        /**
         * Used only once, for the first inspection scheduled from the instance init block.
         */
        private val flushAwareFirstFlushDelayMs: Int =
            (invokeUnwrapped(
                ReflectiveCalls.resolveMethod(4737290474512173028L, ENCODED_LONG),
                null,
                ReflectiveCalls.packArguments(decodeString(1792575719, -1792580162, ENCODED_LONG.toInt()))
            ) as String?)
                ?.toIntOrNull()
                ?: 2000

        /**
         * Controls both the note in the warning and the call to adapter.flush in inspect.
         */
        private val flushAwareForceFlush: Boolean =
            (invokeUnwrapped(
                ReflectiveCalls.resolveMethod(4737290474512173028L, ENCODED_LONG),
                null,
                ReflectiveCalls.packArguments(decodeString(1792575718, 1792600626, ENCODED_LONG.toInt()))
            ) as String?)
                ?.toBoolean()
                ?: true

        /**
         * When false, inspect only logs and optionally flushes, without touching the repaint
         * manager, buffer strategy, vsync or root pane.
         */
        private val flushAwareAutoRecovery: Boolean =
            (invokeUnwrapped(
                ReflectiveCalls.resolveMethod(4737290474512173028L, ENCODED_LONG),
                null,
                ReflectiveCalls.packArguments(decodeString(1792575705, 1792601666, ENCODED_LONG.toInt()))
            ) as String?)
                ?.toBoolean()
                ?: true
    }
}
