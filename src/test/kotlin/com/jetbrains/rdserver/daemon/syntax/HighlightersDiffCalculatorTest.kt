/*
 * Tests calculateDiff on two highlighter sequences read through a test iterator. Highlighters
 * count as the same when their range and attribute keys match, even if they are different
 * instances. Removed items are the old instances and added items the new ones. The test also
 * checks that toList drains an iterator in order and disposes it.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.UserDataHolderBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HighlightersDiffCalculatorTest {
  /**
   * A fixed range with fixed keys. UserDataHolderBase supplies the user-data part of
   * RangeHighlighter.
   */
  private class H(val start: Int, val end: Int, vararg keys: TextAttributesKey) : UserDataHolderBase(), RangeHighlighter {
    init {
      textAttributesKeys = arrayOf(*keys)
    }
  }

  /**
   * Walks a list by index. current and its derived values throw once atEnd is true. dispose only
   * records that it was called.
   */
  private class Iter(private val items: List<H>) : THighlighterIterator<H> {
    private var index = 0
    var disposed = false
    override val current get() = items[index]
    override val start get() = current.start
    override val end get() = current.end
    override val textAttributesKeys get() = current.textAttributesKeys
    override fun atEnd() = index >= items.size
    override fun advance() { index++ }
    override fun dispose() { disposed = true }
  }

  @Test
  fun `diff removes changed and gone highlighters and adds changed and new ones`() {
    val k1 = TextAttributesKey.createTextAttributesKey("K1")
    val k2 = TextAttributesKey.createTextAttributesKey("K2")
    // same and last are matched by equal ranges and keys. changed keeps its range but switches
    // from K1 to K2, so it is removed and changedNew is added. gone is missing from the new list
    // and is removed. added exists only in the new list and is added.
    val same = H(0, 5, k1); val changed = H(6, 10, k1); val gone = H(12, 15, k1); val last = H(30, 35, k1)
    val changedNew = H(6, 10, k2); val added = H(20, 25, k1)
    val old = listOf(same, changed, gone, last)
    val new = listOf(H(0, 5, k1), changedNew, added, H(30, 35, k1))

    val (removed, toAdd) = calculateDiff(Iter(old), Iter(new))
    assertEquals(listOf(changed, gone), removed)
    assertEquals(listOf(changedNew, added), toAdd)

    // A fresh iterator, because the ones passed to calculateDiff have already been consumed.
    val iterator = Iter(old)
    assertEquals(old, iterator.toList())
    assertTrue(iterator.disposed)
  }
}
