// Stand-in for the host IDE platform's action with a place in the menu order.
package com.intellij.codeInsight.intention

interface PriorityAction {
    val priority: Priority

    enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }
}
