// Stand-in for the host IDE platform's unique name generator: a taken name gets a number appended.
package com.intellij.util.text

class UniqueNameGenerator {
    private val names = HashSet<String>()

    fun generateUniqueName(name: String): String =
        generateSequence(1) { it + 1 }.map { if (it == 1) name else "${name}_$it" }.first { names.add(it) }
}
