// Stand-in for the host IDE platform's list optimised for one element.
package com.intellij.util

class SmartList<E>() : ArrayList<E>(1) {
    constructor(element: E) : this() {
        add(element)
    }
}
