/*
 * Answers console-filter requests from the protocol model of one client project session. Startup
 * binds two handlers on the UI thread. Each handler runs the same pipeline in a non-blocking read
 * action that ends with the service lifetime: wrap the text in a read-only document, run a
 * composite of stack-trace and/or console filters chosen by the filter kind, and turn each result
 * item into a highlighter or hyperlink model. applyFilter returns those models with fresh ids.
 * navigate rebuilds the items, finds the one whose model equals the clicked hyperlink, and follows
 * it on the UI thread.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.ApplyFilterContext
import com.jetbrains.rd.ide.model.FilterNavigationContext
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel

class BackendConsoleFilterHost(private val session: ClientProjectSession) : LifetimedService() {
    companion object {
        // Per-character keys applied to the packed string chunks
        private val CHUNK_KEYS = intArrayOf(116, 110, 120, 12, 40, 2, 104)

        // Key table selected by the first character of an encoded string
        private val STRING_KEYS = intArrayOf(
            251, 62, 117, 109, 220, 121, 38, 111, 180, 188, 97, 217, 85, 42, 83, 34,
            219, 200, 102, 236, 213, 222, 2, 253, 215, 139, 245, 87, 79, 95, 30, 43,
            76, 53, 118, 185, 101, 119, 228, 197, 252, 225, 255, 114, 243, 16, 150, 67,
            26, 165, 227, 230, 96, 9, 107, 80, 189, 68, 133, 232, 179, 113, 89, 128,
            161, 183, 32, 70, 172, 72, 248, 224, 241, 59, 216, 138, 84, 182, 51, 218,
            132, 37, 167, 186, 148, 125, 131, 39, 73, 154, 175, 146, 50, 163, 195, 66,
            77, 15, 192, 234, 55, 135, 170, 112, 13, 203, 193, 35, 6, 104, 214, 93,
            12, 254, 22, 0, 242, 237, 82, 48, 166, 60, 110, 57, 187, 86, 208, 240,
            24, 40, 174, 31, 91, 199, 29, 211, 160, 157, 1, 238, 90, 210, 137, 25,
            44, 184, 168, 41, 4, 231, 3, 147, 247, 250, 246, 75, 123, 81, 226, 49,
            124, 169, 209, 233, 56, 149, 171, 33, 98, 207, 141, 239, 74, 178, 229, 235,
            47, 205, 58, 61, 162, 46, 65, 92, 155, 194, 106, 19, 120, 191, 64, 198,
            52, 14, 11, 153, 27, 8, 142, 152, 127, 173, 7, 244, 105, 130, 108, 122,
            17, 201, 36, 23, 78, 145, 28, 71, 206, 181, 177, 204, 158, 176, 143, 212,
            54, 10, 196, 103, 88, 69, 18, 126, 159, 116, 94, 20, 21, 140, 45, 151,
            223, 115, 63, 100, 221, 156, 164, 249, 136, 144, 5, 99, 129, 134, 190, 202)

        /**
         * Both arrays share slot numbering: a slot filled by readChunks is decoded at most once by
         * decodeString, then served from decodedStrings.
         */
        private val encodedStrings = arrayOfNulls<String>(11)
        private val decodedStrings = arrayOfNulls<String>(11)

        init {
            val count = readChunks("", 7, 43, 0)
            readChunks("", 19, 66, count)
        }

        private val LOG = Logger.getInstance(BackendConsoleFilterHost::class.java)

        // Splits a packed blob into length-prefixed chunks and stores them from the given index on
        private fun readChunks(blob: String, firstLength: Int, salt: Int, firstIndex: Int): Int {
            var index = firstIndex
            var length = firstLength
            var start = 0
            // The first chunk's length comes from the caller; each later chunk's length is the
            // character right after the previous chunk, and that length character is skipped. The
            // return value is the next free slot, so a second call can continue the numbering.
            while (true) {
                val chars = blob.substring(start, start + length).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with the salt and a CHUNK_KEYS entry cycling every 7
                    // positions, so position 7 reuses the key of position 0.
                    chars[j] = (chars[j].code xor (salt xor CHUNK_KEYS[j % 7])).toChar()
                }
                encodedStrings[index++] = String(chars).intern()
                start += length
                if (start >= blob.length) return index
                length = blob[start].code
                start++
            }
        }

        // Decodes the stored string selected by the arguments and caches the result
        private fun decodeString(index: Int, key: Int, seed: Int): String {
            // The caller's index and seed are combined with a fixed mask into the slot number;
            // only the low 16 bits are kept.
            val slot = (index xor seed xor 0x3bb9) and 0xffff
            decodedStrings[slot]?.let { return it }
            val chars = encodedStrings[slot]!!.toCharArray()
            // The first stored character, reduced to a byte, picks the base subtracted from both
            // running keys.
            val base = STRING_KEYS[chars[0].code and 0xff]
            val mixed = key xor seed
            var evenKey = (mixed and 0xff) - base
            // The subtraction wraps into 0..255, e.g. a low byte of 10 with base 30 gives -20,
            // then 236.
            if (evenKey < 0) evenKey += 256
            var oddKey = ((mixed and 0xffff) ushr 8) - base
            if (oddKey < 0) oddKey += 256
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // Even and odd positions use separate keys. After each character, its key is
                    // rotated right by 3 bits within a byte (1 becomes 32) and XORed with the
                    // character just decoded, so every output depends on the one before at that
                    // parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedStrings[slot] = decoded
            return decoded
        }
    }

    /**
     * Grows by one for every item applyFilter turns into a model, and is never reset, so ids keep
     * rising across requests for the life of the service.
     */
    private var idCounter = 0L

    init {
        serviceLifetime.launchOnUi {
            bindWithModel()
        }
    }

    private fun bindWithModel() {
        val model = session.protocolModel.filterProviderModel

        model.navigate.advise(serviceLifetime) { context: FilterNavigationContext ->
            ReadAction
                .nonBlocking<Filter.ResultItem?> {
                    // The item list is rebuilt from the same text and kind instead of being
                    // cached. The clicked hyperlink's own id is passed to createModel so that
                    // equality can rest on key, offsets and properties. If nothing matches, item
                    // is null and no navigation happens.
                    calculateItems(context.text, context.filterKind).firstOrNull { item ->
                        val syntheticId = context.hyperlink.id
                        createModel(item, syntheticId) == context.hyperlink
                    }
                }
                .expireWhen { serviceLifetime.isNotAlive }
                .withDocumentsCommitted(session.project)
                .finishOnUiThread(ModalityState.any()) { item ->
                    item?.hyperlinkInfo?.navigate(session.project)
                }
                .submit(AppExecutorUtil.getAppExecutorService())
        }

        // The handler returns the task at once; it is completed later from the executor thread.
        model.applyFilter.set { _, context: ApplyFilterContext ->
            val task = RdTask<List<FilterHighlighterModelBase>>()

            ReadAction
                .nonBlocking {
                    // A failing filter is logged and answered with an empty list, so the client is
                    // not sent the exception.
                    task.set(runCatching {
                        ArrayList<FilterHighlighterModelBase>().also { result ->
                            for (item in calculateItems(context.text, context.filterKind)) {
                                val id = idCounter++
                                createModel(item, id)?.let { result.add(it) }
                            }
                        }
                    }.getOrLogException(LOG) ?: emptyList())
                }
                .expireWhen { serviceLifetime.isNotAlive }
                .withDocumentsCommitted(session.project)
                .submit(AppExecutorUtil.getAppExecutorService())

            task
        }
    }

    private fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
        // Each request gets its own throwaway document, so filters see offsets relative to the
        // sent text only.
        val document = DocumentImpl(text, true)
        document.setReadOnly(true)
        val filter = createFilter(filterKind)
        val items = ArrayList<Filter.ResultItem>()
        for (line in 0 until document.lineCount) {
            val startOffset = document.getLineStartOffset(line)
            val lineText = EditorHyperlinkSupport.getLineText(document, line, true)
            // The end offset passed is where this line ends in the document, counting its
            // end-of-line characters (requested by the third argument above). For "a\nb" the calls
            // get offsets 2 and 3.
            val result = filter.applyFilter(lineText, startOffset + lineText.length)
            if (result != null) items.addAll(result.resultItems)
        }
        if (filter.shouldRunHeavy()) filter.applyHeavyFilter(document, 0, 0) { highlight ->
            items.addAll(highlight.resultItems)
        }
        return items
    }

    private fun createFilter(filterKind: FilterKind): CompositeFilter {
        val project = session.project
        // All enables both groups; a kind other than the three checked yields an empty composite
        // and so no items.
        val isStack = filterKind == FilterKind.StackTrace || filterKind == FilterKind.All
        val isConsole = filterKind == FilterKind.Console || filterKind == FilterKind.All
        val stackFilters = if (isStack) AnalyzeStacktraceUtil.EP_NAME.getExtensions(project) else emptyList()
        val consoleFilters = if (isConsole) ArrayList<Filter>().apply {
            for (provider in ConsoleFilterProvider.FILTER_PROVIDERS.extensionList) {
                addAll(provider.getDefaultFilters(project).asIterable())
            }
        } else emptyList()
        // Stack-trace filters come first in the composite, followed by console filters in provider
        // order.
        return CompositeFilter(project, stackFilters + consoleFilters)
    }

    private fun createModel(item: Filter.ResultItem, id: Long): FilterHighlighterModelBase? {
        val scheme = EditorColorsManager.getInstance().globalScheme
        // A followed-hyperlink style wins over any recovered key; otherwise tryRecoverKey may
        // yield null.
        val key = if (item.followedHyperlinkAttributes != null) {
            CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
        } else {
            tryRecoverKey(scheme, item.highlightAttributes)
        }
        return when (val payload = item.hyperlinkInfo) {
            // Without hyperlink info the item is only a highlight, so a color key is required.
            null -> {
                if (key == null) {
                    // Logs a stored message followed by the attributes for which no key was found,
                    // then drops the item from the result.
                    LOG.warn(decodeString(-1613864910 - -(-12187).toChar().code,
                        1613864910 - (-2598).toChar().code, 3700647988011L.toInt()) + item.highlightAttributes)
                    return null
                }
                FilterHighlighterModel(
                    key.toModel(),
                    id,
                    BackendHighlighterRegistrationsHost.createDefaultProperties(key),
                    item.highlightStartOffset,
                    item.highlightEndOffset)
            }
            else -> {
                // For hyperlinks a missing key falls back to the standard hyperlink color, so
                // hyperlink items are never dropped.
                val includeInOccurenceNavigation = payload.includeInOccurenceNavigation()
                val colorKey = key ?: CodeInsightColors.HYPERLINK_ATTRIBUTES
                FilterHyperlinkModel(
                    includeInOccurenceNavigation,
                    colorKey.toModel(),
                    id,
                    BackendHighlighterRegistrationsHost.createDefaultProperties(colorKey),
                    item.highlightStartOffset,
                    item.highlightEndOffset)
            }
        }
    }
}
