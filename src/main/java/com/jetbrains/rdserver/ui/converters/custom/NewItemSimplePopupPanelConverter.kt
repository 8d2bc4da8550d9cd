/*
 * Converts a Swing new-item popup panel into a remote UI control tree and wires keyboard and mouse
 * input so the client can trigger the panel's apply action. The converter walks the Swing
 * hierarchy and converts each child to a Be model. From the flattened result it takes the first
 * text box and the first tree grid. Enter in the text box, or a double click on the list, consumes
 * the apply action, and the up and down arrows in the text box move the list selection in a cycle.
 * When the list has fewer than two entries the text box is returned alone, and when neither
 * control exists a bundle label is shown instead.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bedsl.withCustomShortcut
import com.jetbrains.rd.ui.bedsl.withDoubleClick
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import javax.swing.JComponent

class NewItemSimplePopupPanelConverter : RdConverter<NewItemSimplePopupPanel> {
  override fun convert(component: NewItemSimplePopupPanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // Visits nested JComponents depth-first and converts each one with the same track options and
    // lifetime. The descendants of every converted model are flattened into one sequence, which
    // the searches below read.
    val beSimplePopupPanel = TreeTraverse.descendantsDfs<JComponent>(component) {
      it.components.filterIsInstance<JComponent>().asSequence()
    }
      .map { toBeModel(it, trackOptions, lifetime).descendants() }
      .flatten()
    val beTextField = beSimplePopupPanel.filterIsInstance<BeTextBox>().firstOrNull()
    // Only the first text box found is styled and wired; any later ones are left as converted.
    beTextField?.validationStyle?.set(ValidationStyle.InnerBorder)
    val beJBList = beSimplePopupPanel.filterIsInstance<BeTreeGrid>().firstOrNull()

    val textBoxBehaviorWrapper = run {
      if (beTextField == null) return@run null
      // Enter inside the text box consumes the panel's apply action with a null argument.
      return@run withCustomShortcut(beTextField, lifetime, CommonShortcuts.ENTER, true) { component.applyAction.consume(null) }
    }

    val bePanelWithBehaviorSelection: BeControl? = run {
      if (beJBList == null) return@run null
      // An empty or single-entry list gets no selection handling, so the result falls back to the
      // text box wrapper alone.
      if (beJBList.fakeRoot.children.isEmpty()) return@run null
      if (beJBList.fakeRoot.children.size == 1) return@run null
      // A list of two or more entries with no text box is returned bare, because the arrow
      // shortcuts are bound on the text box.
      textBoxBehaviorWrapper ?: return@run beJBList

      beJBList.configuration.autoScroll.set(BeScrollSettings.AUTOSCROLL_TO_SELECTION)

      // The lines are captured once at conversion, and both arrow handlers index into this fixed
      // list.
      val selectListItems = beJBList.descendantsOfType(BeTreeGridLine::class.java).toList()
      // Up clears the current selection and selects the previous line, wrapping from the first
      // line to the last; if no line is selected, nothing changes.
      val withMoveUp = withCustomShortcut(textBoxBehaviorWrapper, lifetime, CommonShortcuts.getMoveUp(), true) {
        val selectedIndex = selectListItems.indexOfFirst {
          @Suppress("EXPERIMENTAL_API_USAGE")
          it.isSelected.value
        }
        if (selectedIndex >= 0) {
          selectListItems[selectedIndex]
            .let {
              @Suppress("EXPERIMENTAL_API_USAGE")
              it.isSelected.value = false
            }
          // With three lines, index 0 wraps to 2 and index 2 moves to 1.
          val beModelIndex = if (selectedIndex != 0) selectedIndex - 1 else selectListItems.size - 1
          @Suppress("EXPERIMENTAL_API_USAGE")
          selectListItems[beModelIndex].isSelected.value = true
        }
      }
      // Down is layered over the up-arrow wrapper, so the final text box control carries Enter, up
      // and down.
      val withMoveDown = withCustomShortcut(withMoveUp, lifetime, CommonShortcuts.getMoveDown(), true) {
        val selectedIndex = selectListItems.indexOfFirst {
          @Suppress("EXPERIMENTAL_API_USAGE")
          it.isSelected.value
        }
        if (selectedIndex >= 0) {
          selectListItems[selectedIndex]
            .let {
              @Suppress("EXPERIMENTAL_API_USAGE")
              it.isSelected.value = false
            }
          // With three lines, index 2 wraps to 0 and index 0 moves to 1.
          val beModelIndex = if (selectedIndex != selectListItems.size - 1) selectedIndex + 1 else 0
          @Suppress("EXPERIMENTAL_API_USAGE")
          selectListItems[beModelIndex].isSelected.value = true
        }
      }
      // A double click on the list has the same effect as Enter in the text box.
      val listBehaviorWrapper = withDoubleClick(beJBList, lifetime) { component.applyAction.consume(null) }
      // Places the wrapped text box above the list.
      verticalGrid {
        row { withMoveDown }
        row { listBehaviorWrapper }
      }
    }

    // Prefers the combined panel, then the text box alone, then a label whose text is looked up in
    // the bundle.
    return bePanelWithBehaviorSelection
           ?: textBoxBehaviorWrapper
           ?: label(SplitBackendBundle.message(decodeString(858285502, -858262853, 79101270958106L.toInt())))
  }

  companion object {
    // Per-position keys used when unpacking the packed string table
    private val segmentKey = intArrayOf(83, 78, 21, 108, 122, 47, 14)

    // Substitution table selected by the first character of an encoded entry
    private val charKeyTable = intArrayOf(
      44, 35, 106, 145, 172, 46, 32, 112, 92, 239,
      214, 117, 215, 15, 86, 169, 28, 18, 168, 134,
      246, 91, 94, 251, 191, 66, 93, 101, 254, 207,
      100, 144, 185, 253, 45, 82, 25, 105, 69, 110,
      84, 221, 107, 176, 47, 81, 170, 244, 79, 227,
      124, 61, 177, 52, 231, 26, 19, 238, 137, 178,
      139, 193, 133, 54, 77, 39, 138, 165, 187, 146,
      182, 219, 188, 30, 4, 20, 162, 87, 58, 51,
      252, 96, 116, 71, 190, 60, 175, 1, 43, 213,
      142, 181, 150, 63, 50, 126, 95, 64, 53, 125,
      23, 129, 157, 21, 113, 225, 189, 37, 198, 40,
      167, 36, 230, 197, 224, 57, 171, 34, 27, 211,
      9, 159, 136, 48, 192, 237, 5, 111, 49, 160,
      234, 233, 127, 78, 202, 122, 120, 29, 149, 153,
      158, 88, 200, 24, 180, 248, 228, 161, 31, 67,
      6, 212, 74, 241, 216, 2, 164, 121, 3, 59,
      179, 232, 114, 38, 109, 194, 12, 143, 217, 123,
      209, 218, 0, 42, 154, 10, 245, 186, 183, 220,
      119, 70, 199, 85, 128, 131, 201, 242, 72, 130,
      80, 75, 55, 250, 7, 83, 132, 140, 108, 174,
      8, 68, 103, 151, 222, 206, 156, 118, 17, 90,
      247, 13, 99, 16, 33, 41, 235, 196, 97, 173,
      14, 104, 22, 195, 11, 240, 163, 56, 155, 141,
      98, 102, 208, 73, 204, 236, 148, 255, 243, 152,
      76, 226, 62, 210, 205, 115, 223, 147, 184, 203,
      65, 166, 249, 135, 89, 229
    )

    /**
     * Slot i of encodedStrings holds the raw entry, and the same slot of decodedStrings caches its
     * decoded form.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(11)
    private val decodedStrings: Array<String?> = arrayOfNulls(11)

    /**
     * Fills encodedStrings before any decodeString call. The second segment starts at the slot
     * count that the first segment returns.
     */
    init {
      val count = unpackSegment("", 9, 56, 0)
      unpackSegment("", 2, 63, count)
    }

    // Splits a packed segment into length-prefixed entries and stores each one; returns the next free slot
    private fun unpackSegment(data: String, firstLength: Int, seed: Int, start: Int): Int {
      var count = start
      var position = -1
      var length = firstLength
      // Each character of an entry is XORed with the seed combined with a key that repeats every
      // seven positions. The character right after an entry gives the next entry's length, and the
      // loop ends once the position reaches the end of the data.
      while (true) {
        position++
        val chars = data.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (seed xor segmentKey[j % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        position += length
        if (position >= data.length) return count
        length = data[position].code
      }
    }

    private fun decodeString(id: Int, key: Int, salt: Int): String {
      // The slot is the low 16 bits of id, salt and a fixed constant XORed together, and it has to
      // land within the eleven slots.
      val index = (id xor salt xor 0x45a0) and 0xffff
      // Each slot is decoded at most once; later calls return the cached string.
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the first character selects a shift, and the shift is subtracted from both
      // running keys.
      val shift = charKeyTable[chars[0].code and 0xff]
      val mixed = key xor salt
      // The low byte of key xor salt seeds the even-position key, and the next byte seeds the odd
      // one. Adding 256 brings a negative difference back into 0..255; for example, 10 minus a
      // shift of 44 becomes 222.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Characters alternate between the two keys. After each step the key is rotated right by
      // three bits within a byte and XORed with the character just produced, so a key of 1 becomes
      // 32 before that XOR, and each output depends on the earlier ones of the same parity.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      decodedStrings[index] = String(chars).intern()
      return decodedStrings[index]!!
    }
  }
}
