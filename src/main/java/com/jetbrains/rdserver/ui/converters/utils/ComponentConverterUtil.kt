/*
 * Helpers that copy Swing component state onto BeControl models: visibility, enabled state, focus
 * and tooltip; borders, which become margins or titled borders; and size constraints. The
 * BeConversionContext of the conversion decides which of these apply. Text setters strip mnemonics
 * and record the shortcut index before storing plain or rich text. Other helpers dispatch a
 * synthetic left click through IdeEventQueue and decide whether a component sits under a modal
 * window chain or a settings host window. A private string table is filled once in init and
 * decoded lazily, one index at a time, by decodeString, which caches each result in
 * decodedStrings.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getCenter
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.ReflectionAccess
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext

import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException

import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource

import org.jetbrains.annotations.Nls

/**
 * Holds no mutable state except the two string arrays at the bottom, which init fills when the
 * object is first accessed.
 */
object ComponentConverterUtil {
  /**
   * Initializes properties of [BeControl] in receiver. RD properties are initialized from passed [component].
   * @param component The source UI component with properties to copy.
   * @param invisibleState The control visibility to use for invisible components.
   */
  fun BeControl.initDefaultProperties(component: JComponent,
                                      invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    // Invisible components map to the caller's invisibleState rather than a fixed value, so the
    // caller chooses what the model shows for them.
    visible.set(component.getControlVisibility(invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }

  /**
   * Reads only the component's own isVisible flag, so a visible child of a hidden parent still
   * yields Visible.
   */
  fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility =
    if (this.isVisible) ControlVisibility.Visible
    else invisibleState

  /**
   * True only when all four sides are exactly zero; any negative or positive side makes the insets
   * non-empty.
   */
  val Insets.isEmpty: Boolean
    get() = left == 0 && top == 0 && right == 0 && bottom == 0

  /**
   * Empty insets return the receiver itself, so no zero margin is attached to the control.
   */
  fun BeControl.withMargin(insets: Insets): BeControl {
    return if (insets.isEmpty) {
      this
    }
    else {
      // JBInsets sides each pass through BeUtil.descale, while plain AWT Insets are copied
      // unchanged into the margin.
      val margin: BeMargin = if (insets is JBInsets) {
        BeMarginsBuilder.margin(BeUtil.descale(insets.left),
                                BeUtil.descale(insets.top),
                                BeUtil.descale(insets.right),
                                BeUtil.descale(insets.bottom))
      }
      else {
        BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom)
      }

      // Resolves to the DSL overload that takes a BeMargin, not a recursive call, because margin
      // is a BeMargin rather than Insets.
      this.withMargin(margin)
    }
  }

  /**
   * Unlike withMargin, this applies no descaling, even when the receiver is a JBInsets.
   */
  fun Insets.toBeMargin(): BeMargin {
    return BeMarginsBuilder.margin(this.left, this.top, this.right, this.bottom)
  }

  fun String.toBeLabel(): BeLabel {
    return BeLabel(false).apply {
      this.text.set(this@toBeLabel)
    }
  }

  /**
   * Checked in order: action toolbars and editor components always keep their border unconverted,
   * trees only inside a scroll pane, and invisible components only in a tree grid.
   */
  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
    return when {
      this is ActionToolbar -> true
      this is EditorComponentImpl -> true
      this is JTree -> conversionContext == BeConversionContext.SCROLL_PANE
      !this.isVisible && conversionContext == BeConversionContext.TREE_GRID -> true
      else -> false
    }
  }

  /**
   * Returns the receiver untouched for skipped components, for a null border and for status bar
   * widget borders; otherwise it attaches either a BeTitledBorder or a margin built from the
   * border's insets.
   */
  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (component.doNotConvertBorder(conversionContext)) return this

    val border = component.border ?: return this
    if (border is IdeaTitledBorder) {
      // The title border takes the title text, only the left inside inset as a plain number, and
      // the outside insets as a margin converted without descaling.
      return this.withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
    }
    else if (border is NamedBorder) {
      // Status bar widget borders, matched by name against the current theme, are dropped
      // entirely; NamedBorders with other names fall through to the margin below.
      if (border.name == JBUI.CurrentTheme.StatusBar.Widget.borderName()) return this
      if (border.name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName()) return this
    }

    // Insets are asked of the border for this component and then pass through withMargin, so empty
    // insets add nothing and JBInsets are descaled.
    return this.withMargin(border.getBorderInsets(component))
  }

  /**
   * Only popup and tree grid conversions carry size constraints; every other context ignores them.
   */
  private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean = when (this) {
    BeConversionContext.POPUP,
    BeConversionContext.TREE_GRID,
      -> true

    else -> false
  }

  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    // Both sides must be positive, so a size such as 0x30 or 120x0 is treated as unset.
    fun Dimension.isNotEmpty(): Boolean = width > 0 && height > 0

    if (!conversionContext.shouldConvertSizeConstraints()) return this

    // Each applied constraint returns a control that the next step builds on, so preferred,
    // maximum and minimum are chained in that order.
    var control = this
    // A size is copied only if it was set explicitly on the component, not if it is merely
    // computed by the layout or UI delegate.
    if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
      control = control.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
    }
    if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
      control = control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
    }
    if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
      control = control.withMinSize(component.minimumSize.width, component.minimumSize.height)
    }

    return control
  }

  /**
   * processMnemonic runs before the type check, so shortcutIndex may be set even for text types
   * that receive no text here.
   */
  internal fun BeAbstractText.setTextFrom(@Nls text: String?, currentForeground: Color? = null, mnemonicIndex: Int = -1) {
    val textWithoutMnemonic = processMnemonic(text, mnemonicIndex)

    // Rich text gets the foreground only when it is a custom color; theme default colors are
    // passed on as null.
    when (this) {
      is BeRichText -> this.text.set(textWithoutMnemonic.toRichText(currentForeground.getCustomForeground()))
      is BeLabel -> this.text.set(textWithoutMnemonic)
      else -> {}
    }
  }

  /**
   * @return String with removed mnemonic, and sets [BeAbstractText.getShortcutIndex].
   */
  private fun BeAbstractText.processMnemonic(@Nls text: String?, mnemonicIndex: Int): String {
    // A null text is handled as an empty string, so neither branch below stores null.
    val t = text ?: ""
    // A text beginning with this decoded prefix, compared ignoring case, is returned as it is, and
    // shortcutIndex keeps its previous value.
    if (t.startsWith(decodeString(-1850053050 - -30027, -1850053050 + 35844, 113586555157616L.toInt()), true)) return t
    // A negative mnemonicIndex asks UIUtil to find the mnemonic in the text; a non-negative one is
    // used as given.
    val i = if (mnemonicIndex < 0) UIUtil.getDisplayMnemonicIndex(t) else mnemonicIndex
    // Mnemonic markers are removed only when an index was found or given; with i of -1 the text is
    // kept and -1 is still stored in shortcutIndex.
    val stringWithoutMnemonic = if (i >= 0) UIUtil.removeMnemonic(t) else t
    this.shortcutIndex.set(i)

    return stringWithoutMnemonic
  }

  /**
   * Returns the color unless it is a [UIResource] (a theme default), in which case `null` is returned.
   */
  internal fun Color?.getCustomForeground(): Color? {
    return if (this is UIResource) null else this
  }

  internal fun BeControl.getControlOrDataId(): String {
    // The control id wins when it is non-empty; otherwise the data id's string form is used, and a
    // missing data id yields an empty string.
    return this.controlId.value.ifEmpty {
      this.dataId.valueOrNull?.toString() ?: ""
    }
  }

  /**
   * Dispatches a synthetic click on the receiver component.
   */
  @Suppress("UndesirableClassUsage")
  internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
    // The click lands at the point getCenter gives for bounds, taken as relative to the component,
    // or at its origin (0, 0) when bounds is null.
    val relativePoint = if (bounds != null) {
      getCenter(bounds)
    }
    else {
      Point()
    }

    // The event timestamp comes from a static method resolved through ReflectionAccess and invoked
    // with a null receiver; its result must be a Long or the cast fails.
    val arguments = ReflectionAccess.callArguments()
    val method = ReflectionAccess.resolveMethod(1468046761076550142L, 26578913203606L)
    val eventTime = try {
      method.invoke(null, *arguments) as Long
    }
    catch (e: InvocationTargetException) {
      // The reflection wrapper is removed, so callers see the exception thrown by the invoked
      // method itself.
      throw e.targetException
    }

    // Built as a plain left-button click carrying the button-1 down mask and no popup trigger,
    // with the caller's clickCount, for example 2 for a double click.
    val syntheticClickEvent = ClickListener.SyntheticClickEvent(
      /* source = */ this,
      /* when = */ eventTime,
      /* modifiers = */ InputEvent.BUTTON1_DOWN_MASK,
      /* x = */ relativePoint.x,
      /* y = */ relativePoint.y,
      /* clickCount = */ clickCount,
      /* popupTrigger = */ false,
      /* button = */ MouseEvent.BUTTON1
    )

    // Dispatched synchronously through the IDE event queue on the calling thread rather than
    // posted for later.
    IdeEventQueue.getInstance().dispatchEvent(syntheticClickEvent)
  }

  /**
   * A null component, or one with no ancestor window, counts as outside any modal context.
   */
  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    if (component == null) {
      return false
    }

    val ancestorWindow = SwingUtilities.getWindowAncestor(component) ?: return false
    if (isWindowOrItsAncestorModal(ancestorWindow)) {
      return true
    }
    // a component in the backend settings host window is treated as being in a modal window
    if (ancestorWindow is RootPaneContainer) {
      // Only a client property equal to true counts; a missing property or a null root pane yields
      // false.
      return ancestorWindow.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
    }

    return false
  }

  /**
   * Walks the owner chain upward, so a plain window owned, at any depth, by a modal Dialog also
   * counts as modal; the walk stops at the first window with no owner.
   */
  internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) {
      return true
    }
    val owner = window.owner
    return owner != null && isWindowOrItsAncestorModal(owner)
  }

  /**
   * Nineteen encoded entries produced by init; decodeString reads one and never writes back into
   * this array.
   */
  private val encodedStrings: Array<String?>
  /**
   * Strings decoded so far
   */
  private val decodedStrings: Array<String?> = arrayOfNulls(19)

  /**
   * Splits data into chunks and XORs every character of a chunk with seed xor a key that cycles
   * through seven values by position; each decoded chunk becomes the next table entry.
   */
  init {
    val strings = arrayOfNulls<String>(19)
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first chunk has a fixed length of 6; after that, the character that follows each chunk
    // gives the next chunk's length.
    var chunkLength = 6
    var position = -1
    var seed = 19
    var secondPass = false
    while (true) {
      // Skips over the length character, or from -1 to index 0 on the very first chunk.
      position++
      val chunk = data.substring(position, position + chunkLength).toCharArray()
      var index = 0
      do {
        // Keys repeat every seven characters, so the characters at index 0 and 7 of a chunk share
        // the same key.
        val key = when (index % 7) {
          0 -> 37
          1 -> 81
          2 -> 83
          3 -> 9
          4 -> 24
          5 -> 5
          else -> 94
        }
        chunk[index] = (chunk[index].code xor (seed xor key)).toChar()
        index++
      }
      while (index < chunk.size)
      strings[count++] = String(chunk).intern()
      // Moves position onto the length character of the next chunk, which the next loop turn
      // skips.
      position += chunkLength
      if (position < dataLength) {
        // the next character holds the length of the following chunk
        chunkLength = data[position].code
        continue
      }
      // The loop ends after the second data block has been consumed as well.
      if (secondPass) {
        break
      }
      // The second block restarts with its own seed and a first chunk length of 0x13, that is 19
      // characters.
      data = ""
      dataLength = data.length
      chunkLength = 0x13
      position = -1
      seed = 33
      secondPass = true
    }
    // Assigned once, after both blocks, so encodedStrings never holds a partial table.
    encodedStrings = strings
  }

  /**
   * Three salts pick a table slot and a pair of byte keys; the decoded text is interned, cached in
   * decodedStrings and returned on every later call with the same slot.
   */
  private fun decodeString(indexSalt: Int, keySalt: Int, sharedSalt: Int): String {
    var tempString: String
    // XOR of the index and shared salts with a constant, cut to 16 bits; the result must fall
    // below 19 or the array access throws.
    val i: Int = (indexSalt xor sharedSalt xor 0xffff9ff1.toInt()) and 0xffff
    if (decodedStrings[i] == null) {
      val tempEncrStr = encodedStrings[i]!!.toCharArray()
      var decr = 0
      // The low byte of the entry's first character selects decr from this table; any value beyond
      // 254 falls back to 70.
      when (tempEncrStr[decr].code and 0xFF) {
        0 -> {
          decr = 199
        }
        1 -> {
          decr = 59
        }
        2 -> {
          decr = 185
        }
        3 -> {
          decr = 225
        }
        4 -> {
          decr = 85
        }
        5 -> {
          decr = 151
        }
        6 -> {
          decr = 57
        }
        7 -> {
          decr = 224
        }
        8 -> {
          decr = 15
        }
        9 -> {
          decr = 107
        }
        10 -> {
          decr = 255
        }
        11 -> {
          decr = 154
        }
        12 -> {
          decr = 254
        }
        13 -> {
          decr = 58
        }
        14 -> {
          decr = 251
        }
        15 -> {
          decr = 5
        }
        16 -> {
          decr = 217
        }
        17 -> {
          decr = 39
        }
        18 -> {
          decr = 73
        }
        19 -> {
          decr = 20
        }
        20 -> {
          decr = 226
        }
        21 -> {
          decr = 124
        }
        22 -> {
          decr = 214
        }
        23 -> {
          decr = 101
        }
        24 -> {
          decr = 152
        }
        25 -> {
          decr = 182
        }
        26 -> {
          decr = 239
        }
        27 -> {
          decr = 55
        }
        28 -> {
          decr = 72
        }
        29 -> {
          decr = 63
        }
        30 -> {
          decr = 48
        }
        31 -> {
          decr = 74
        }
        32 -> {
          decr = 228
        }
        33 -> {
          decr = 60
        }
        34 -> {
          decr = 91
        }
        35 -> {
          decr = 64
        }
        36 -> {
          decr = 132
        }
        37 -> {
          decr = 191
        }
        38 -> {
          decr = 3
        }
        39 -> {
          decr = 246
        }
        40 -> {
          decr = 202
        }
        41 -> {
          decr = 168
        }
        42 -> {
          decr = 22
        }
        43 -> {
          decr = 82
        }
        44 -> {
          decr = 80
        }
        45 -> {
          decr = 17
        }
        46 -> {
          decr = 87
        }
        47 -> {
          decr = 36
        }
        48 -> {
          decr = 223
        }
        49 -> {
          decr = 187
        }
        50 -> {
          decr = 159
        }
        51 -> {
          decr = 76
        }
        52 -> {
          decr = 31
        }
        53 -> {
          decr = 71
        }
        54 -> {
          decr = 78
        }
        55 -> {
          decr = 190
        }
        56 -> {
          decr = 208
        }
        57 -> {
          decr = 100
        }
        58 -> {
          decr = 178
        }
        59 -> {
          decr = 210
        }
        60 -> {
          decr = 13
        }
        61 -> {
          decr = 143
        }
        62 -> {
          decr = 196
        }
        63 -> {
          decr = 105
        }
        64 -> {
          decr = 54
        }
        65 -> {
          decr = 233
        }
        66 -> {
          decr = 133
        }
        67 -> {
          decr = 242
        }
        68 -> {
          decr = 171
        }
        69 -> {
          decr = 177
        }
        70 -> {
          decr = 112
        }
        71 -> {
          decr = 118
        }
        72 -> {
          decr = 56
        }
        73 -> {
          decr = 227
        }
        74 -> {
          decr = 116
        }
        75 -> {
          decr = 230
        }
        76 -> {
          decr = 215
        }
        77 -> {
          decr = 144
        }
        78 -> {
          decr = 7
        }
        79 -> {
          decr = 231
        }
        80 -> {
          decr = 134
        }
        81 -> {
          decr = 68
        }
        82 -> {
          decr = 248
        }
        83 -> {
          decr = 4
        }
        84 -> {
          decr = 51
        }
        85 -> {
          decr = 184
        }
        86 -> {
          decr = 121
        }
        87 -> {
          decr = 49
        }
        88 -> {
          decr = 43
        }
        89 -> {
          decr = 29
        }
        90 -> {
          decr = 86
        }
        91 -> {
          decr = 44
        }
        92 -> {
          decr = 92
        }
        93 -> {
          decr = 155
        }
        94 -> {
          decr = 123
        }
        95 -> {
          decr = 125
        }
        96 -> {
          decr = 216
        }
        97 -> {
          decr = 189
        }
        98 -> {
          decr = 88
        }
        99 -> {
          decr = 35
        }
        100 -> {
          decr = 47
        }
        101 -> {
          decr = 79
        }
        102 -> {
          decr = 37
        }
        103 -> {
          decr = 109
        }
        104 -> {
          decr = 221
        }
        105 -> {
          decr = 9
        }
        106 -> {
          decr = 97
        }
        107 -> {
          decr = 25
        }
        108 -> {
          decr = 12
        }
        109 -> {
          decr = 213
        }
        110 -> {
          decr = 153
        }
        111 -> {
          decr = 67
        }
        112 -> {
          decr = 209
        }
        113 -> {
          decr = 236
        }
        114 -> {
          decr = 84
        }
        115 -> {
          decr = 19
        }
        116 -> {
          decr = 131
        }
        117 -> {
          decr = 138
        }
        118 -> {
          decr = 108
        }
        119 -> {
          decr = 42
        }
        120 -> {
          decr = 26
        }
        121 -> {
          decr = 234
        }
        122 -> {
          decr = 245
        }
        123 -> {
          decr = 170
        }
        124 -> {
          decr = 206
        }
        125 -> {
          decr = 235
        }
        126 -> {
          decr = 166
        }
        127 -> {
          decr = 27
        }
        128 -> {
          decr = 201
        }
        129 -> {
          decr = 160
        }
        130 -> {
          decr = 38
        }
        131 -> {
          decr = 176
        }
        132 -> {
          decr = 198
        }
        133 -> {
          decr = 194
        }
        134 -> {
          decr = 167
        }
        135 -> {
          decr = 6
        }
        136 -> {
          decr = 200
        }
        137 -> {
          decr = 23
        }
        138 -> {
          decr = 129
        }
        139 -> {
          decr = 197
        }
        140 -> {
          decr = 111
        }
        141 -> {
          decr = 0
        }
        142 -> {
          decr = 165
        }
        143 -> {
          decr = 192
        }
        144 -> {
          decr = 169
        }
        145 -> {
          decr = 114
        }
        146 -> {
          decr = 247
        }
        147 -> {
          decr = 1
        }
        148 -> {
          decr = 120
        }
        149 -> {
          decr = 147
        }
        150 -> {
          decr = 14
        }
        151 -> {
          decr = 41
        }
        152 -> {
          decr = 241
        }
        153 -> {
          decr = 62
        }
        154 -> {
          decr = 8
        }
        155 -> {
          decr = 150
        }
        156 -> {
          decr = 175
        }
        157 -> {
          decr = 162
        }
        158 -> {
          decr = 98
        }
        159 -> {
          decr = 110
        }
        160 -> {
          decr = 18
        }
        161 -> {
          decr = 211
        }
        162 -> {
          decr = 252
        }
        163 -> {
          decr = 136
        }
        164 -> {
          decr = 188
        }
        165 -> {
          decr = 137
        }
        166 -> {
          decr = 34
        }
        167 -> {
          decr = 158
        }
        168 -> {
          decr = 115
        }
        169 -> {
          decr = 130
        }
        170 -> {
          decr = 30
        }
        171 -> {
          decr = 135
        }
        172 -> {
          decr = 40
        }
        173 -> {
          decr = 45
        }
        174 -> {
          decr = 65
        }
        175 -> {
          decr = 106
        }
        176 -> {
          decr = 10
        }
        177 -> {
          decr = 250
        }
        178 -> {
          decr = 141
        }
        179 -> {
          decr = 183
        }
        180 -> {
          decr = 237
        }
        181 -> {
          decr = 113
        }
        182 -> {
          decr = 253
        }
        183 -> {
          decr = 204
        }
        184 -> {
          decr = 142
        }
        185 -> {
          decr = 181
        }
        186 -> {
          decr = 163
        }
        187 -> {
          decr = 77
        }
        188 -> {
          decr = 219
        }
        189 -> {
          decr = 172
        }
        190 -> {
          decr = 161
        }
        191 -> {
          decr = 212
        }
        192 -> {
          decr = 126
        }
        193 -> {
          decr = 173
        }
        194 -> {
          decr = 93
        }
        195 -> {
          decr = 139
        }
        196 -> {
          decr = 53
        }
        197 -> {
          decr = 99
        }
        198 -> {
          decr = 102
        }
        199 -> {
          decr = 232
        }
        200 -> {
          decr = 32
        }
        201 -> {
          decr = 28
        }
        202 -> {
          decr = 83
        }
        203 -> {
          decr = 207
        }
        204 -> {
          decr = 24
        }
        205 -> {
          decr = 145
        }
        206 -> {
          decr = 81
        }
        207 -> {
          decr = 117
        }
        208 -> {
          decr = 229
        }
        209 -> {
          decr = 11
        }
        210 -> {
          decr = 180
        }
        211 -> {
          decr = 156
        }
        212 -> {
          decr = 174
        }
        213 -> {
          decr = 33
        }
        214 -> {
          decr = 218
        }
        215 -> {
          decr = 21
        }
        216 -> {
          decr = 249
        }
        217 -> {
          decr = 179
        }
        218 -> {
          decr = 95
        }
        219 -> {
          decr = 238
        }
        220 -> {
          decr = 2
        }
        221 -> {
          decr = 195
        }
        222 -> {
          decr = 220
        }
        223 -> {
          decr = 186
        }
        224 -> {
          decr = 128
        }
        225 -> {
          decr = 89
        }
        226 -> {
          decr = 90
        }
        227 -> {
          decr = 16
        }
        228 -> {
          decr = 205
        }
        229 -> {
          decr = 149
        }
        230 -> {
          decr = 243
        }
        231 -> {
          decr = 94
        }
        232 -> {
          decr = 244
        }
        233 -> {
          decr = 140
        }
        234 -> {
          decr = 148
        }
        235 -> {
          decr = 66
        }
        236 -> {
          decr = 203
        }
        237 -> {
          decr = 69
        }
        238 -> {
          decr = 46
        }
        239 -> {
          decr = 122
        }
        240 -> {
          decr = 61
        }
        241 -> {
          decr = 193
        }
        242 -> {
          decr = 96
        }
        243 -> {
          decr = 50
        }
        244 -> {
          decr = 52
        }
        245 -> {
          decr = 127
        }
        246 -> {
          decr = 103
        }
        247 -> {
          decr = 75
        }
        248 -> {
          decr = 157
        }
        249 -> {
          decr = 104
        }
        250 -> {
          decr = 164
        }
        251 -> {
          decr = 146
        }
        252 -> {
          decr = 222
        }
        253 -> {
          decr = 240
        }
        254 -> {
          decr = 119
        }
        else -> decr = 70
      }
      // Key for even positions: the low byte of keySalt xor sharedSalt minus decr; for example a
      // low byte of 10 with decr 20 gives -10, corrected to 246.
      var x = (((keySalt xor sharedSalt) and 0xff) - decr)
      if (x < 0) x += 256
      // Key for odd positions, made the same way from the second byte, so both keys lie in 0..255
      // after the wrap.
      var xx = ((((keySalt xor sharedSalt) and 0xFFFF) ushr 8) - decr)
      if (xx < 0) xx += 256
      // Even and odd characters use separate keys, and each key changes after every use, so one
      // character's result depends on all earlier ones of its parity.
      for (p in tempEncrStr.indices) {
        if (p % 2 == 0) {
          tempEncrStr[p] = (tempEncrStr[p].code xor x).toChar()
          // Rotates the 8-bit key right by 3 and mixes in the character just decoded; for x = 1
          // the rotation gives 32, which is then XORed with that character.
          x = ((x ushr 3 or (x shl 5)) xor tempEncrStr[p].code) and 0xff
        }
        else {
          tempEncrStr[p] = (tempEncrStr[p].code xor xx).toChar()
          xx = ((xx ushr 3 or (xx shl 5)) xor tempEncrStr[p].code) and 0xff
        }
      }
      // The decoded text is interned before caching, so every caller of the same slot gets the
      // same String instance.
      tempString = String(tempEncrStr).intern()
      decodedStrings[i] = tempString
    }
    return decodedStrings[i]!!
  }
}
