/*
 * Builds the remote popup-menu model for an editor's cached intentions and answers the client's
 * requests against it. createModel converts each supported cached action into a model item with a
 * fresh id, recording ids in itemsById and actionsById. Later execute, preview and
 * submenu-expansion requests carry those ids and are resolved through the two maps. Option actions
 * become nested child items and are converted again when the client expands a submenu. A companion
 * object unpacks a string table when the class loads and decodes each entry on first use for log
 * messages.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdExpandSubmenuRequest
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import javax.swing.Icon

internal class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {
  /**
   * Holds only top-level items from CachedIntentions, so submenu expansion and fix-offset lookup
   * work just for those ids.
   */
  private val itemsById: MutableMap<Int, IntentionActionWithTextCaching> = mutableMapOf()
  /**
   * Maps every issued id, top-level or child, to the action that execute and preview requests run;
   * entries are never removed, so both maps grow with each conversion during this menu's life.
   */
  private val actionsById: MutableMap<Int, IntentionAction> = mutableMapOf()

  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)
    val convertedItems = cachedIntentions.convertItems()
    // isPrepared is set only at the end, after the items and all handlers are in place.
    model.items.set(RdPopupMenuModelItems(convertedItems, 0, 0))
    model.executeItem.setSuspendPreserveClientId { itemLifetime, itemId -> executeItem(itemLifetime, itemId) }
    model.previewItem.setSuspendPreserveClientId { itemLifetime, itemId -> previewItem(itemLifetime, itemId) }
    // An id with no cached item, such as a child action, is logged and ignored, which leaves
    // request.submenu unset.
    model.expandSubmenu.viewNotNull(lifetime) { lt: Lifetime, request: RdExpandSubmenuRequest ->
      val itemWithText = itemsById[request.expandedItem]
      if (itemWithText == null) {
        LOG.debug(decryptString(2043512370 + 9628, 2043512370 + 23591, 116421634972732L.toInt()) + request.expandedItem)
        return@viewNotNull
      }
      LOG.debug(decryptString(2043512370 + 9630, 2043512370 + 6790, 116421634972732L.toInt()) + request.expandedItem)
      val submenuModel = RdPopupSubmenuModel(null, true, true)
      // Children are converted again here, so expanding issues new ids for option actions that
      // already got ids inside the parent item.
      submenuModel.items.set(RdPopupMenuModelItems(itemWithText.optionActions.convertItems(session), 0, 0))
      // Submenu items get an execute handler but no preview handler.
      submenuModel.executeItem.setSuspendPreserveClientId { itemLifetime, itemId -> executeItem(itemLifetime, itemId) }
      submenuModel.isPrepared.set(true)
      request.submenu.set(submenuModel)
    }
    model.isPrepared.set(true)
    return model
  }

  /**
   * Returns true for an unknown id or when the lifetime, project or editor is gone. Returns false
   * when the action can't run in dumb mode or the editor has no PSI file. Otherwise returns the
   * helper's result. Hints are hidden before any of these checks.
   */
  private suspend fun executeItem(lifetime: Lifetime, itemId: Int): Boolean {
    val action = actionsById[itemId] ?: return true

    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) {
      return true
    }

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) {
      return false
    }

    // Documents are committed before the file is read, so the action sees PSI that matches the
    // editor text.
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false


    return BackendFeelLuckyUiHelper
      .getInstance(session.appSession)
      .executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
        // The invocation runs in a non-cancelable section, so cancellation checks do not stop it
        // once it has started.
        Cancellation.withNonCancelableSection().use {
          ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text)
        }
      }
  }

  /**
   * Returns null in the same early cases as executeItem, when there is no PSI file, or when the
   * computed preview has no model form.
   */
  private suspend fun previewItem(lifetime: Lifetime, itemId: Int): RdIntentionPreviewInfo? {
    val action = actionsById[itemId] ?: return null

    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) {
      return null
    }

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) {
      return null
    }

    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null
      // The fix offset is looked up only in itemsById, so a child action, which has no entry
      // there, is previewed with offset -1.
      val info = IntentionPreviewComputable(session.project, action, file, editor, itemsById[itemId]?.getFixOffset() ?: -1).call()
      val previewInfo = info.toRd()
      // A preview that converts to null is traced with its class and value, and the message is
      // built only when trace logging is enabled.
      if (previewInfo == null && LOG.isTraceEnabled) {
        LOG.trace(decryptString(-1515693480 - 60938, 1515693480 + 58983, 57214775106493L.toInt()) + info.javaClass.simpleName +
                  decryptString(-1515693480 - 60939, -1515824550 + 65475, 57214775106493L.toInt()) + info)
      }
      previewInfo
    }
  }

  /**
   * Unsupported actions are dropped first; each remaining item is converted with its icon and the
   * kind of the first category list that contains it.
   */
  private fun CachedIntentions.convertItems(): List<RdPopupMenuModelItem>  =
    allActions.filter { isSupported(it.action, session) }.map {
      convertItem(
        it,
        getIcon(it),
        getKind(it),
        session)
    }

  /**
   * The lists are checked in a fixed order, so an item found in several lists takes the first
   * match; for example, one in both errorFixes and intentions becomes ErrorFix.
   */
  private fun CachedIntentions.getKind(item: IntentionActionWithTextCaching): RdPopupMenuItemKind =
    when (item) {
      in errorFixes -> RdPopupMenuItemKind.ErrorFix
      in inspectionFixes -> RdPopupMenuItemKind.InspectionFix
      in intentions -> RdPopupMenuItemKind.Intention
      in gutters -> RdPopupMenuItemKind.Gutter
      in notifications -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }

  private fun IntentionAction.getPriority(): RdPopupMenuItemPriority? {
    // Delegates are unwrapped first so that a priority declared by the wrapped action is found;
    // actions that are not PriorityAction yield null.
    val unwrapped = IntentionActionDelegate.unwrap(this)
    if (unwrapped !is PriorityAction) {
      return null
    }
    return when(unwrapped.priority) {
      PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
      PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
      PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
      PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
      PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
    }
  }

  private fun convertItem(
    item: IntentionActionWithTextCaching,
    icon: Icon?,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession
  ): RdPopupMenuModelItem {
    // Each call takes a new value from idCounter, so converting the same item twice yields two ids
    // that both stay in the maps.
    val id = idCounter.incrementAndGet()
    itemsById[id] = item
    val action = item.action
    actionsById[id] = action

    return action.doConvertItem(id, icon, item.optionActions, kind, session)
  }

  private fun tryGetActionId(intention: IntentionAction): String? {
    // Only an action that is also an AnAction can have a registered id; any other action yields
    // null.
    return if (intention is AnAction) ActionManager.getInstance().getId(intention) else null
  }

  private fun isSupported(action: IntentionAction, projectSession: ClientProjectSession): Boolean {
    // The controller session sees every action; other sessions never get RunInspectionIntention.
    if (projectSession.isController) return true
    return action !is RunInspectionIntention
  }

  private fun List<IntentionAction>.convertItems(session: ClientProjectSession): List<RdPopupMenuModelItem> =
    filter { isSupported(it, session) }.map { it.convertItem(emptyList(), session) }

  private fun IntentionAction.convertItem(children: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    // Only Iconable actions supply an icon, read with flags 0, and child items always get kind
    // Other.
    val icon = (this as? Iconable)?.getIcon(0)
    val id = idCounter.incrementAndGet()
    actionsById[id] = this

    return doConvertItem(id, icon, children, RdPopupMenuItemKind.Other, session)
  }


  private fun IntentionAction.doConvertItem(id: Int, icon: Icon?, children: List<IntentionAction>, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    var customizableProperties: RdCustomizableIntentionActionProperties? = null

    // Customizable actions pass their icon, selection, submenu and tooltip settings to the client;
    // for other actions the properties stay null.
    if (this is CustomizableIntentionAction) {
      customizableProperties = RdCustomizableIntentionActionProperties(isShowIcon, isSelectable, isShowSubmenu, tooltipText)
    }

    // The has-children flag and the nested list both come from children, which are converted
    // recursively through the list extension, each with its own id; the shortcut is the first
    // string presentation of the action's shortcut set, if any.
    return RdPopupMenuModelItem(
      id,
      icon?.toModel(),
      null,
      text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(this)?.getStringPresentation()?.firstOrNull()?.toRichAttributedText(),
      tryGetActionId(this),
      null,
      null,
      false,
      true,
      children.isNotEmpty(),
      false,
      children.convertItems(session),
      kind,
      this.getPriority(),
      customizableProperties
    )
  }

  companion object {
    /**
     * Size of the string table; the raw and decoded arrays both use it.
     */
    private const val STRING_COUNT = 19

    /**
     * Per-position keys for unpacking, cycled by char index modulo 7.
     */
    private val TABLE_KEYS = intArrayOf(80, 3, 37, 40, 123, 5, 54)

    /**
     * 256 shift values, indexed by the low byte of an entry's first char.
     */
    private val CHAR_SHIFTS = intArrayOf(
      190, 162, 78, 99, 0, 108, 91, 98, 181, 142, 112, 238, 231, 255, 4, 244,
      176, 211, 6, 166, 161, 107, 70, 133, 117, 150, 102, 228, 66, 120, 38, 138,
      19, 164, 168, 242, 52, 128, 157, 201, 110, 20, 106, 97, 89, 92, 13, 105,
      7, 137, 146, 73, 61, 216, 204, 127, 48, 174, 141, 163, 214, 23, 37, 239,
      118, 159, 10, 178, 218, 156, 246, 126, 212, 111, 63, 17, 44, 88, 221, 113,
      36, 227, 18, 213, 57, 207, 123, 196, 24, 115, 64, 203, 55, 62, 173, 154,
      165, 249, 145, 60, 94, 186, 42, 169, 149, 65, 41, 25, 104, 2, 152, 67,
      100, 95, 56, 124, 15, 185, 22, 121, 144, 131, 87, 241, 30, 116, 182, 16,
      11, 247, 223, 14, 224, 175, 180, 21, 151, 217, 199, 34, 189, 101, 172, 109,
      143, 9, 122, 160, 148, 125, 59, 248, 167, 187, 177, 197, 136, 188, 158, 31,
      35, 46, 32, 129, 93, 183, 252, 250, 75, 233, 230, 40, 53, 103, 235, 193,
      49, 8, 140, 229, 80, 26, 119, 195, 83, 76, 68, 237, 240, 72, 253, 86,
      191, 130, 39, 43, 81, 171, 206, 3, 29, 5, 147, 71, 47, 198, 114, 205,
      192, 90, 222, 50, 225, 45, 69, 194, 1, 54, 51, 210, 96, 226, 184, 153,
      135, 28, 33, 254, 179, 85, 209, 232, 219, 155, 234, 220, 132, 82, 139, 245,
      84, 58, 134, 236, 200, 27, 77, 79, 208, 251, 74, 170, 12, 202, 215, 243
    )

    /**
     * Cache of decoded entries, filled per slot on first request.
     */
    private val decryptedStrings = arrayOfNulls<String>(STRING_COUNT)

    private val encryptedStrings: Array<String?>

    // Unpacks the length-prefixed string table on class load
    init {
      val strings = arrayOfNulls<String>(STRING_COUNT)
      // The second call starts at the count returned by the first, so both batches fill one array
      // in order.
      var count = unpackStrings("", 7, 68, strings, 0)
      count = unpackStrings("", 31, 57, strings, count)
      encryptedStrings = strings
    }

    /**
     * The first entry has length firstLength, and each later entry is preceded by one char that
     * gives its length, which pos++ skips. Each char is XORed with key XOR TABLE_KEYS[i % 7], and
     * the interned result goes to out[count]. Returns the next free index once data is used up.
     */
    private fun unpackStrings(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = data.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor TABLE_KEYS[i % 7])).toChar()
        }
        out[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) {
          return count
        }
        length = data[pos].code
      }
    }

    // Decodes a table entry lazily, with two rolling keys for even and odd positions
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot keeps the low 16 bits of index, seed and a constant combined by XOR, and it has
      // to fall inside 0 until STRING_COUNT.
      val slot = (index xor seed xor 0xfffff7e2.toInt()) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // Both keys start from a byte of key XOR seed minus this shift, wrapped into 0..255; for
      // example, byte 10 with shift 30 gives 10 - 30 + 256 = 236.
      val shift = CHAR_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each char, its key is rotated right by 3 within a byte and XORed with the
          // decoded char, so each position depends on the earlier decoded chars of the same
          // parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      // Caching means later calls for this slot return the same interned string without decoding
      // again.
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}
